// Stand-in for the ERP platform: an open module screen; it reads, creates, saves and deletes its record through the CRUD.
package com.zaldator.bean.view;

import com.alibaba.fastjson.JSONObject;
import com.zaldator.core.ejb.eao.curd.SeCreateParam;
import com.zaldator.core.ejb.eao.curd.SeDeleteParam;
import com.zaldator.core.ejb.eao.curd.SeReadParam;
import com.zaldator.core.ejb.eao.curd.SeSaveParam;
import com.zaldator.core.ejb.eao.curd.action.CawEntityCurdAction;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.message.CheckMsg;
import com.zaldator.core.share.message.CheckResult;
import com.zaldator.core.share.meta.module.Module;
import com.zaldator.core.share.util.JNDILocator;
import com.zaldator.web.util.MessageUtil;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

public class ModuleController extends ViewController {
    private final Module module;
    private final long beId;
    private long id;
    private SqlEntity entity;
    private final Map<ModuleAction.ActionType, List<String>> actionParamKeys = new EnumMap<>(ModuleAction.ActionType.class);

    public ModuleController(Module module, long beId) {
        this.module = module;
        this.beId = beId;
    }

    public Module getModule() {
        return module;
    }

    public long getBeId() {
        return beId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public SqlEntity getEntity() {
        return entity;
    }

    public void addActionParamKey(String key, ModuleAction.ActionType type) {
        List<String> keys = actionParamKeys.computeIfAbsent(type, k -> new ArrayList<>());
        if (!keys.contains(key)) keys.add(key);
    }

    public void readRecord(long recordId) {
        ModuleAction action = ModuleAction.getAction(ModuleAction.ActionType.read, this);
        action.setData(ModuleAction.ActionParam.id, recordId);
        excuteModuleAction(action);
    }

    public void excuteModuleAction(ModuleAction action) {
        ModuleBean bean = (ModuleBean) getBean();
        CawEntityCurdAction curd = curd();
        switch (action.getActionType()) {
            case create:
                entity = curd.createEntity(new SeCreateParam(module.getName())).getEntity();
                id = 0;
                bean.afterCreated(action);
                break;
            case read:
            case refresh:
                SeReadParam read = new SeReadParam(module.getName());
                read.setEntityId((Long) action.getData(ModuleAction.ActionParam.id));
                SqlEntity loaded = curd.loadEntity(read).getEntity();
                if (loaded == null) throw new IllegalArgumentException("no " + module.getName() + " record " + read.getEntityId());
                entity = loaded;
                id = read.getEntityId();
                if (action.getActionType() == ModuleAction.ActionType.read) {
                    bean.afterRead(action);
                } else {
                    bean.afterRefresh(action);
                }
                break;
            case save:
                bean.beforeSave(action);
                SeSaveParam save = new SeSaveParam(module.getName());
                save.setSqlEntity(entity);
                save.setEntityId(id);
                JSONObject json = new JSONObject();
                for (String key : actionParamKeys.getOrDefault(ModuleAction.ActionType.save, List.of())) {
                    json.put(key, getVariable(key));
                }
                save.setJsonParam(json);
                if (post(curd.updateEntity(save))) readRecord(save.getEntityId());
                break;
            case delete:
                SeDeleteParam delete = new SeDeleteParam(module.getName());
                delete.setEntityId(id);
                if (post(curd.deleteEntity(delete))) {
                    excuteModuleAction(ModuleAction.getAction(ModuleAction.ActionType.create, this));
                }
                break;
        }
    }

    private boolean post(CheckResult result) {
        for (CheckMsg msg : result.getMsgs()) {
            MessageUtil.postMessage(MessageUtil.createMessage(msg));
        }
        return result.isPass();
    }

    private static CawEntityCurdAction curd() {
        try {
            return (CawEntityCurdAction) JNDILocator.getInstance().lookupEJB("CawEntityCurdAction", CawEntityCurdAction.class);
        } catch (NamingException e) {
            throw new IllegalStateException(e);
        }
    }
}
