/*
 * Serves one HTTP endpoint that a caller drives with an "action" parameter to fetch portal images,
 * report job progress, read a portal format, or look up messages. Every request must carry uuid,
 * accessToken and action, and the token is checked through the RnbasePortalLocal bean before any
 * action runs. Each handler looks up that bean through JNDI, delegates the work to it and writes
 * the result: raw file bytes for the two image actions and JSON for the rest. Errors go out as a
 * JSON object with "error" and "error_description" keys, using status 400 or, for a missing image
 * record, 404.
 */
package com.zaldator.rnbase.web.servlet;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldator.core.share.dto.ge.ImageDto;
import com.zaldator.core.share.lib.StringLib;
import com.zaldator.core.share.message.CawError;
import com.zaldator.core.share.util.JNDILocator;
import com.zaldator.logging.CawLog;
import com.zaldator.rnbase.share.interfaces.local.RnbasePortalLocal;
import com.zaldator.rnbase.share.message.RnbaseError;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;

import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

@WebServlet(name = "RnbasePortalServlet",
        urlPatterns = { "/rfws/rnbase/action" })
public class RnbasePortalServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    // Bean reference kept on the servlet instance and shared by all requests; each handler
    // reassigns it with a fresh JNDI lookup just before reading it, so no handler relies on an
    // earlier call having set it.
    private RnbasePortalLocal rnbasePortalEJB = null;

    /**
     * This will handle all HTTP requests, including DELETE, HEAD, PUT, OPTION,
     * etc.
     *
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     * @throws ServletException if there is a Servlet failure
     * @throws IOException      if there is an IO failure
     */
    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // uuid identifies the caller's portal context and, together with queueId, is resolved to a
        // portal id by the bean in the image and format actions.
        String uuid = request.getParameter("uuid");
        String m18token = request.getParameter("accessToken");
        String action = request.getParameter("action");

        // The three common parameters are all required, whatever the action; a blank one ends the
        // request with a 400 before any lookup or token check.
        if (StringLib.isEmpty(uuid) || StringLib.isEmpty(m18token) || StringLib.isEmpty(action)) {
            failed(response, "invalid_request", "Missing the required parameters");
            return;
        }

        // The token is checked before dispatch, so an invalid token never reaches a handler and
        // gets the INVALIDTOKEN error.
        if (!checkM18PassPhase(response, m18token)) {
            failed(response, RnbaseError.INVALIDTOKEN.name(), RnbaseError.INVALIDTOKEN.getInfo());
            return;
        }

        // Dispatch is by exact, case-sensitive match; an action matching none of these branches
        // falls through, and this method writes no body.
        if (action.equals("getImage")) {
            final String queueId = request.getParameter("queueId");
            final String imageType = request.getParameter("imageType");

            if (StringLib.isEmpty(queueId) || StringLib.isEmpty(imageType)) {
                failed(response, "invalid_request", "Missing the required parameters");
                return;
            }
            getPortalImage(response, uuid, queueId, imageType);

        } else if (action.equals("getLanguageImage")) {
            final String imageType = request.getParameter("imageType");

            if (StringLib.isEmpty(imageType)) {
                failed(response, "invalid_request", "Missing the required parameters");
                return;
            }

            getPortalLanguageImage(response, imageType);
        } else if (action.equals("updateJobProgress")) {
            final String queueId = request.getParameter("queueId");
            final String result = request.getParameter("result");
            final String resultDesc = request.getParameter("resultDesc");

            if (StringLib.isEmpty(queueId)) {
                failed(response, "invalid_request", "Missing the required parameters");
                return;
            }
            updateProgress(response, uuid, queueId, result, resultDesc);

        } else if (action.equals("getFormat")) {
            final String queueId = request.getParameter("queueId");

            if (StringLib.isEmpty(queueId)) {
                failed(response, "invalid_request", "Missing the required parameters");
                return;
            }
            getPortalFormat(response, uuid, queueId);
        } else if (action.equals("getMess")) {
            // The whole request body is read as text, since the message keys arrive as a JSON
            // array in the body rather than as parameters.
            final String body = IOUtils.toString(request.getReader());

            if (StringLib.isEmpty(body)) {
                failed(response, "invalid_request", "Missing the required parameters");
                return;
            }

            JSONArray messArray = new JSONArray();
            if (StringLib.isNotEmpty(body)) {
                try {
                    // A body that is not a JSON array is only logged; messArray then stays empty,
                    // so getPortalMess answers with the FAILED error instead of this method
                    // failing.
                    messArray = JSONObject.parseArray(body);
                } catch (Exception e) {
                    CawLog.logException(e);
                }
            }
            getPortalMess(response, messArray);
        }
    }

    // The JSON error body is written with status 400 and also logged at info level; an IOException
    // from getWriter is printed and nothing is sent.
    private void failed(HttpServletResponse resp, final String errCode, final String errDesc) {
        try {
            final PrintWriter out = resp.getWriter();
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            final JSONObject obj = new JSONObject();
            obj.put("error", errCode);
            obj.put("error_description", errDesc);
            out.write(obj.toJSONString());
            CawLog.info(new StringBuilder("Error in accessing Rnbase:").append(obj).toString());
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    // Same shape as failed, but with status 404, for the case where the bean returns no image
    // record or a record without a path.
    private void imageEmpty(HttpServletResponse resp, final String errCode, final String errDesc) {
        try {
            final PrintWriter out = resp.getWriter();
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
            final JSONObject obj = new JSONObject();
            obj.put("error", errCode);
            obj.put("error_description", errDesc);
            out.write(obj.toJSONString());
            CawLog.info(new StringBuilder("Image is empty:").append(obj).toString());
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    // Returns true only when the bean accepts the token; if no bean can be found it writes the
    // FAILED error itself and returns false.
    private boolean checkM18PassPhase(HttpServletResponse resp, String m18token) {
        try {
            this.rnbasePortalEJB = (RnbasePortalLocal) JNDILocator.getInstance().lookupEJB("mac_rnbase/rnbasePortalEJB", RnbasePortalLocal.class);
        } catch (NamingException e) {
            e.printStackTrace();
        }
        if (this.rnbasePortalEJB == null) {
            failed(resp, RnbaseError.FAILED.name(), RnbaseError.FAILED.getInfo());
            return false;
        }

        if (rnbasePortalEJB.checkM18PassPhase(m18token))
            return true;
        else
            return false;
    }

    // The uuid and queueId pair is turned into a portal id, and that id with imageType selects the
    // image record; the file named by the record's path is then streamed as a download.
    private void getPortalImage(HttpServletResponse resp, final String uuid, final String queueId, final String imageType) {
        try {
            this.rnbasePortalEJB = (RnbasePortalLocal) JNDILocator.getInstance().lookupEJB("mac_rnbase/rnbasePortalEJB", RnbasePortalLocal.class);
        } catch (NamingException e) {
            e.printStackTrace();
        }
        if (this.rnbasePortalEJB == null) {
            failed(resp, RnbaseError.FAILED.name(), RnbaseError.FAILED.getInfo());
            return;
        }

        long portalId = rnbasePortalEJB.getPortalId(uuid, queueId);

        ImageDto dto = rnbasePortalEJB.getPortalImage(portalId, imageType);

        if (dto == null) {
            // A null record and a null path both count as "not found" (404), while an empty path
            // is treated as an I/O failure (400) in the next checks.
            imageEmpty(resp, CawError.FILE_NOT_EXISTS.name(), "fileId <= 0");
            return;
        }

        String filePath = dto.getPath();
        String filename = dto.getFileName();

        if (filePath == null) {
            imageEmpty(resp, CawError.FILE_NOT_EXISTS.name(), "fileId <= 0");
            return;
        }

        if (filePath.isEmpty()) {
            failed(resp, CawError.FAILED_IO.name(), "filePath is empty");
            return;
        }

        final File imgFile = new File(filePath);

        try {
            // The file name is percent-encoded as UTF-8 so it can sit inside the quoted
            // Content-Disposition value, e.g. "my é.png" becomes "my+%C3%A9.png" and then "my
            // %C3%A9.png" after the plus replacement; a literal '+' in the name was already
            // encoded as "%2B" and is not touched by the replacement.
            filename = URLEncoder.encode(filename, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            CawLog.logException(e);
        }
        // URLEncoder turns spaces into '+'; turn them back into spaces
        filename = filename.replace("+", " ");

        resp.setContentType("application/octet-stream");
        resp.setHeader("Content-Disposition", new StringBuilder("attachment; filename=\"").append(filename).append("\"").toString());
        // File.length() gives 0 for a file that does not exist, so this header can say 0 even
        // though the read below then throws and the error path takes over.
        resp.setHeader("Content-Length", Long.toString(imgFile.length()));

        // Write to output stream
        OutputStream os = null;
        try {
            os = resp.getOutputStream();

            // The whole file is loaded into memory in one read before writing, so the stream
            // receives either all bytes or, on a read failure, none of them.
            byte[] byteArray = Files.readAllBytes(imgFile.toPath());
            os.write(byteArray, 0, byteArray.length);

            os.flush();
            os.close();
        } catch (Exception excp) {
            // the attachment's headers and the output stream give way to the JSON error
            resp.reset();
            // reset clears only what has not yet been committed, so this JSON error replaces the
            // download when the read fails before any bytes are sent.
            failed(resp, RnbaseError.FAILED.name(), RnbaseError.FAILED.getInfo());
        }
    }

    // Same streaming flow as getPortalImage, but the record is chosen by imageType alone, with no
    // uuid or queueId and so no portal id.
    private void getPortalLanguageImage(HttpServletResponse resp, final String imageType) {
        try {
            this.rnbasePortalEJB = (RnbasePortalLocal) JNDILocator.getInstance().lookupEJB("mac_rnbase/rnbasePortalEJB", RnbasePortalLocal.class);
        } catch (NamingException e) {
            e.printStackTrace();
        }
        if (this.rnbasePortalEJB == null) {
            failed(resp, RnbaseError.FAILED.name(), RnbaseError.FAILED.getInfo());
            return;
        }

        ImageDto dto = rnbasePortalEJB.getPortalLanguageImage(imageType);

        if (dto == null) {
            // As in getPortalImage, a null record or a null path is answered with 404 and an empty
            // path with a 400 FAILED_IO error.
            imageEmpty(resp, CawError.FILE_NOT_EXISTS.name(), "fileId <= 0");
            return;
        }

        String filePath = dto.getPath();
        String filename = dto.getFileName();

        if (filePath == null) {
            imageEmpty(resp, CawError.FILE_NOT_EXISTS.name(), "fileId <= 0");
            return;
        }

        if (filePath.isEmpty()) {
            failed(resp, CawError.FAILED_IO.name(), "filePath is empty");
            return;
        }

        final File imgFile = new File(filePath);

        try {
            filename = URLEncoder.encode(filename, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            CawLog.logException(e);
        }
        // URLEncoder turns spaces into '+'; turn them back into spaces
        filename = filename.replace("+", " ");

        resp.setContentType("application/octet-stream");
        resp.setHeader("Content-Disposition", new StringBuilder("attachment; filename=\"").append(filename).append("\"").toString());
        resp.setHeader("Content-Length", Long.toString(imgFile.length()));

        // Write to output stream
        OutputStream os = null;
        try {
            os = resp.getOutputStream();

            byte[] byteArray = Files.readAllBytes(imgFile.toPath());
            os.write(byteArray, 0, byteArray.length);

            os.flush();
            os.close();
        } catch (Exception excp) {
            // the attachment's headers and the output stream give way to the JSON error
            resp.reset();
            failed(resp, RnbaseError.FAILED.name(), RnbaseError.FAILED.getInfo());
        }
    }

    // result and resultDesc are optional in the request and are passed to the bean as they arrive,
    // possibly null; only queueId was checked by service.
    private void updateProgress(HttpServletResponse resp, final String uuid, final String queueId, final String result, final String resultDesc) {
        try {
            this.rnbasePortalEJB = (RnbasePortalLocal) JNDILocator.getInstance().lookupEJB("mac_rnbase/rnbasePortalEJB", RnbasePortalLocal.class);
        } catch (NamingException e) {
            e.printStackTrace();
        }
        if (this.rnbasePortalEJB == null) {
            failed(resp, RnbaseError.FAILED.name(), RnbaseError.FAILED.getInfo());
            return;
        }

        // The bean's return string is wrapped unchanged as {"updateResult": value}, so the caller
        // reads the outcome from that key.
        String updateResult = rnbasePortalEJB.updateProgress(uuid, queueId, result, resultDesc);

        resp.setContentType("application/json;charset=UTF-8");
        resp.setCharacterEncoding("UTF-8");
        resp.setHeader("Cache-Control", "no-store");
        resp.setHeader("Pragma", "no-cache");

        JSONObject r = new JSONObject();
        r.put("updateResult", updateResult);

        PrintWriter out;
        try {
            out = resp.getWriter();
            out.write(r.toJSONString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Resolves the portal id from uuid and queueId exactly as the image action does, then writes
    // the bean's format JSON as the whole response body.
    private void getPortalFormat(HttpServletResponse resp, final String uuid, final String queueId) {
        try {
            this.rnbasePortalEJB = (RnbasePortalLocal) JNDILocator.getInstance().lookupEJB("mac_rnbase/rnbasePortalEJB", RnbasePortalLocal.class);
        } catch (NamingException e) {
            e.printStackTrace();
        }
        if (this.rnbasePortalEJB == null) {
            failed(resp, RnbaseError.FAILED.name(), RnbaseError.FAILED.getInfo());
            return;
        }

        long portalId = rnbasePortalEJB.getPortalId(uuid, queueId);

        JSONObject json = rnbasePortalEJB.getPortalFormat(portalId);

        resp.setContentType("application/json;charset=UTF-8");
        resp.setCharacterEncoding("UTF-8");
        resp.setHeader("Cache-Control", "no-store");
        resp.setHeader("Pragma", "no-cache");

        try {
            PrintWriter out = resp.getWriter();
            // The bean's JSON object is written as returned, with no wrapping key, so its fields
            // form the top-level response.
            out.write(json.toJSONString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // messArray comes from the request body; a missing bean, a null array or an empty array all
    // get the same 400 FAILED error, so the bean is only called with at least one element.
    private void getPortalMess(HttpServletResponse resp, JSONArray messArray) {
        try {
            this.rnbasePortalEJB = (RnbasePortalLocal) JNDILocator.getInstance().lookupEJB("mac_rnbase/rnbasePortalEJB", RnbasePortalLocal.class);
        } catch (NamingException e) {
            e.printStackTrace();
        }
        if (this.rnbasePortalEJB == null || messArray == null || messArray.size() <= 0) {
            failed(resp, RnbaseError.FAILED.name(), RnbaseError.FAILED.getInfo());
            return;
        }

        // The bean receives the parsed array as is and builds the JSON result, which is written
        // unchanged after the no-cache headers.
        JSONObject json = rnbasePortalEJB.getPortalMess(messArray);

        resp.setContentType("application/json;charset=UTF-8");
        resp.setCharacterEncoding("UTF-8");
        resp.setHeader("Cache-Control", "no-store");
        resp.setHeader("Pragma", "no-cache");

        try {
            PrintWriter out = resp.getWriter();
            out.write(json.toJSONString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
