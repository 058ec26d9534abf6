// Stand-in for the ERP platform: the image bean, reading the image table.
package com.zaldator.core.ejb;

import com.zaldator.core.ejb.ds.CawDs;
import com.zaldator.core.ejb.ds.MacQuery;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.dto.ge.ImageDto;
import com.zaldator.core.share.localinterface.ImageLocal;

import javax.ejb.Stateless;

@Stateless(name = "ImageEJB")
public class ImageEJB implements ImageLocal {

    @Override
    public ImageDto getImageFile(String code, boolean isThumbnail) {
        MacQuery query = new MacQuery("select * from image where code = :code");
        query.addParam("code", code);
        SqlTable table = CawDs.getSqlResult(query);
        if (table.size() == 0) return null;
        return new ImageDto(table.getString(1, "path"), table.getString(1, "fileName"));
    }
}
