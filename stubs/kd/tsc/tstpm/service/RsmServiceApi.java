package kd.tsc.tstpm.service;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbs.business.domain.rsm.entity.EveryRecruitAddRsmInVo;
import kd.tsc.tsrbs.business.domain.rsm.entity.MailRsmAnalysis;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;

import org.jsoup.Jsoup;

/**
 * Stand-in for the resume service of tstpm (rsmServiceApi): a mail resume is read from its uploaded file
 * on the file service and kept as a {@code tstpm_rsm} row (position and city from the mail title, else
 * from the attachment name; channel, mail, file url, the file's text); the answer is a new analysis per
 * resume with error code "100" and the resume id, or "404" when the file is missing. An unassigned resume
 * ({@code tstpm_srrsm}) is assigned to positions: one {@code tstpm_rsmposition} row (rsm, position) each, its
 * delivery marked assigned ("1"). A referral ("every recruit") resume is kept as a new {@code tstpm_rsm} row with a
 * new {@code tspr_appfile} of the position (name, resume, the first stage and status of the position's recruitment
 * process); the answer carries both ids.
 */
public class RsmServiceApi {

    public List<MailRsmAnalysis> mailAddRsm(List<MailRsmAnalysis> analyses) throws IOException {
        List<MailRsmAnalysis> results = new ArrayList<>(analyses.size());
        for (MailRsmAnalysis analysis : analyses) {
            MailRsmAnalysis result = new MailRsmAnalysis();
            result.setId(analysis.getId());
            File file = new File(FileServiceFactory.getRoot(), analysis.getUrl());
            if (HRStringUtils.isEmpty(analysis.getUrl()) || !file.isFile()) {
                result.setErrorCode("404");
                results.add(result);
                continue;
            }
            DynamicObject rsm = new DynamicObject("tstpm_rsm");
            rsm.set("position", HRStringUtils.isEmpty(analysis.getTitlePosition()) ? analysis.getAttachPosition() : analysis.getTitlePosition());
            rsm.set("city", HRStringUtils.isEmpty(analysis.getTitleCity()) ? analysis.getAttachCity() : analysis.getTitleCity());
            rsm.set("recruchnl", analysis.getRecruchnlnmId());
            rsm.set("mailinfo", analysis.getEmailId());
            rsm.set("emailtitle", analysis.getEmailTitle());
            rsm.set("fileurl", analysis.getUrl());
            rsm.set("content", Jsoup.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).text());
            result.setErrorCode("100");
            result.setRmsIdList(Collections.singletonList((Long) Store.save(rsm).getPkValue()));
            results.add(result);
        }
        return results;
    }

    public void handleUnAllocatedRsm(Long rsmId, List<Long> positionIds) {
        DynamicObject rsm = Store.get("tstpm_srrsm", rsmId);
        for (Long positionId : positionIds) {
            DynamicObject rsmPosition = new DynamicObject("tstpm_rsmposition");
            rsmPosition.set("rsm", rsmId);
            rsmPosition.set("position", positionId);
            Store.save(rsmPosition);
        }
        DynamicObject delivery = rsm.getDynamicObject("delivery");
        if (delivery != null) {
            delivery.set("assignstatus", "1");
            Store.save(delivery);
        }
    }

    public SaveCandidateResult everyRecruitAddRsm(EveryRecruitAddRsmInVo inVo) {
        DynamicObject rsm = inVo.getResumeBo().getRsm();
        rsm.set("id", 0L);
        Store.save(rsm);
        DynamicObject appFile = new DynamicObject("tspr_appfile");
        appFile.set("name", rsm.get("fullname"));
        appFile.set("position", inVo.getPositionId());
        List<DynamicObject> manages = Store.query("tspr_positionmanage", new QFilter("position", "=", inVo.getPositionId()));
        if (!manages.isEmpty()) {
            DynamicObject process = manages.get(0).getDynamicObject("recruproc");
            DynamicObjectCollection stages = process == null ? null : process.getDynamicObjectCollection("entryentity");
            if (stages != null && !stages.isEmpty()) {
                appFile.set("recruproc", process.getPkValue());
                appFile.set("recrustg", stages.get(0).getLong("rqmtstg.id"));
                DynamicObjectCollection statuses = stages.get(0).getDynamicObjectCollection("subentryentity");
                appFile.set("recrustat", statuses.isEmpty() ? 0L : statuses.get(0).getLong("jobstatus.id"));
            }
        }
        Store.save(appFile);
        rsm.set("appfile", appFile.getPkValue());
        Store.save(rsm);
        SaveCandidateResult result = new SaveCandidateResult();
        result.setSuccess(true);
        result.setAppFileId((Long) appFile.getPkValue());
        result.setRsmId((Long) rsm.getPkValue());
        return result;
    }
}
