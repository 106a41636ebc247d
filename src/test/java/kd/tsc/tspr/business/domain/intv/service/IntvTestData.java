/*
 * Builds and saves the rows the interview tests share: users, interviewer files, candidate
 * application files with a position and resume, and arrangements with one round and one group.
 * Every builder saves its object through Store.save and returns the saved object, so ids exist
 * before callers link to them. argIntv turns on every notice switch and sets mail and SMS
 * templates with brace placeholders, which the message assertions depend on. groups and groupRows
 * read the nested round and group entries back out.
 */
package kd.tsc.tspr.business.domain.intv.service;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.store.Store;

/**
 * 测试数据：面试官、候选人、面试安排（一轮一组）
 */
public final class IntvTestData {

    /**
     * The arranger's fixed id; tests set the current user to it and compare passedpersonfrom
     * against it.
     */
    public static final long ARRANGER = 1L;

    private IntvTestData() {
    }

    public static DynamicObject user(String name) {
        DynamicObject user = new DynamicObject("bos_user");
        user.set("name", new OrmLocaleValue(name));
        user.set("email", name + "@example.com");
        // The suffix is not zero-padded, so id 12345 gives "13800002345" while id 7 gives the
        // shorter "13800007".
        user.set("phone", "1380000" + (Store.newId() % 10000));
        // The open id "open-" + name is what the meeting-actor assertions match.
        user.set("useropenid", "open-" + name);
        return Store.save(user);
    }

    public static DynamicObject arranger() {
        DynamicObject user = new DynamicObject("bos_user");
        // The id is set explicitly, so the saved user's id equals ARRANGER.
        user.set("id", ARRANGER);
        user.set("name", new OrmLocaleValue("administrator"));
        user.set("email", "arranger@example.com");
        user.set("phone", "13900000000");
        user.set("useropenid", "open-arranger");
        return Store.save(user);
    }

    public static DynamicObject intverFile(DynamicObject user) {
        DynamicObject file = new DynamicObject("tsrbd_intverfile");
        file.set("user", user);
        file.set("enable", "1");
        return Store.save(file);
    }

    public static DynamicObject appFile(String name) {
        DynamicObject position = new DynamicObject("tspr_position");
        position.set("name", new OrmLocaleValue("Java developer"));
        Store.save(position);
        DynamicObject resume = new DynamicObject("tstpm_srrsm");
        resume.set("fullname", name);
        resume.set("email", name + "@mail.example.com");
        resume.set("phone", "1370000" + (Store.newId() % 10000));
        Store.save(resume);
        DynamicObject appFile = new DynamicObject("tspr_appfile");
        appFile.set("name", name);
        // number and stdrsm each take their own newId, so they differ from each other.
        appFile.set("number", "AF-" + Store.newId());
        appFile.set("filestatus", "A");
        appFile.set("stdrsm", Store.newId());
        // Phone and email are copied from the resume, so the application file and the resume
        // agree.
        appFile.set("phone", resume.getString("phone"));
        appFile.set("email", resume.getString("email"));
        appFile.set("position", position);
        appFile.set("appres", resume);
        return Store.save(appFile);
    }

    public static Date day(int plusDays) {
        // Midnight plusDays from today in the system zone; callers add start seconds * 1000 to get
        // the interview time.
        return Date.from(LocalDate.now().plusDays(plusDays).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** 一轮一组的现场面试安排，已保存 */
    public static DynamicObject argIntv(DynamicObject arranger, Date intvDate, long startSeconds, DynamicObject[] intvers,
                                 DynamicObject[] files, DynamicObject... appFiles) {
        DynamicObject method = new DynamicObject("tsrbd_intvmthd");
        method.set("id", 1010L);
        method.set("name", new OrmLocaleValue("现场面试"));
        method.set("number", "1010");
        Store.save(method);
        DynamicObject argIntv = new DynamicObject("tspr_argintv");
        // The number comes from a fresh newId, so each arrangement gets a distinct number.
        argIntv.set("number", "INTV-" + Store.newId());
        argIntv.set("interviewtitle", "First round");
        argIntv.set("interviewarranger", arranger);
        argIntv.set("interviewstatus", "A");
        argIntv.set("intvevlsts", "A");
        argIntv.set("intvorgfrm", "A");
        argIntv.set("enable", "1");
        argIntv.set("createtime", new Date());
        // Every notice and send switch is set to true, and the arrangement test expects mails and
        // SMS for the interviewer and for each candidate.
        argIntv.set("noticeinterviewer", true);
        argIntv.set("intvchkmailsend", true);
        argIntv.set("intvchksmssend", true);
        argIntv.set("noticecopiedperson", true);
        argIntv.set("candchkmailsend", true);
        argIntv.set("candchksmssend", true);
        argIntv.set("intetheme", "面试通知");
        // Brace placeholders such as {面试官姓名} and {面试时间} are expected to be filled in for each
        // recipient.
        argIntv.set("txtmailinterviewer_tag", "<div>{面试官姓名}，请于{面试时间}面试{候选人姓名}</div>");
        argIntv.set("sms_intv_richtext", "{面试标题}：{面试时间}");
        argIntv.set("copitheme", "Interview invitation");
        argIntv.set("txtmailcandidate_tag", "<div>请于{面试时间}到{面试地点}面试</div>");
        argIntv.set("sms_cand_richtext", "请于{面试时间}到{面试地点}面试");
        DynamicObjectCollection candates = argIntv.getDynamicObjectCollection("intvcandate");
        DynamicObject round = argIntv.getDynamicObjectCollection("tspr_intvroundentry").addNew();
        round.set("interviewmethod", method);
        DynamicObject group = round.getDynamicObjectCollection("tspr_intvgroupentry").addNew();
        group.set("intvdate", intvDate);
        group.set("intvstarttime", startSeconds);
        // The end time is start + 3600 seconds, so 9 * 3600 gives 10:00.
        group.set("intvendtime", startSeconds + 3600);
        group.set("interviewlocation", "Room 1");
        // In the candidate mail, location "Room 1" and room "-301" follow the division name,
        // giving "ShenzhenRoom 1-301".
        group.set("interviewroom", "-301");
        DynamicObject division = new DynamicObject("bd_admindivision");
        division.set("name", new OrmLocaleValue("Shenzhen"));
        // admindivision stores the saved division's id as a string, not as a reference.
        group.set("admindivision", String.valueOf(Store.save(division).getLong("id")));
        // Each candidate is added both to the arrangement's intvcandate and to the group's
        // groupcandate.
        for (DynamicObject appFile : appFiles) {
            candates.addNew().set("fbasedataid", appFile);
            group.getDynamicObjectCollection("groupcandate").addNew().set("fbasedataid", appFile);
        }
        for (DynamicObject intver : intvers) {
            group.getDynamicObjectCollection("intver").addNew().set("fbasedataid", intver);
        }
        for (DynamicObject file : files) {
            group.getDynamicObjectCollection("intverfile").addNew().set("fbasedataid", file);
        }
        return Store.save(argIntv);
    }

    /** 第一回合的面试场次 */
    public static DynamicObjectCollection groups(DynamicObject argIntv) {
        // Only the first round's groups are returned, and the tests edit these entries in place.
        return argIntv.getDynamicObjectCollection("tspr_intvroundentry").get(0).getDynamicObjectCollection("tspr_intvgroupentry");
    }

    /** 面试场次、面试回合的实体行（与面试安排的分录同 id） */
    public static void groupRows(DynamicObject argIntv) {
        // Each round entry becomes a tspr_intvround row with id and roundid equal to the entry id,
        // and interviewevl set to 0.
        for (DynamicObject round : argIntv.getDynamicObjectCollection("tspr_intvroundentry")) {
            DynamicObject roundRow = new DynamicObject("tspr_intvround");
            roundRow.set("id", round.getLong("id"));
            roundRow.set("roundid", round.getLong("id"));
            roundRow.set("interviewmethod", round.getDynamicObject("interviewmethod"));
            roundRow.set("interviewevl", 0L);
            Store.save(roundRow);
            for (DynamicObject group : round.getDynamicObjectCollection("tspr_intvgroupentry")) {
                // Every property of the group entry's copy goes into a new tspr_intvgroup row,
                // along with roundid pointing back to the round.
                DynamicObject groupRow = group.copy();
                groupRow.set("roundid", round.getLong("id"));
                DynamicObject row = new DynamicObject("tspr_intvgroup");
                for (String name : groupRow.propertyNames()) {
                    row.set(name, groupRow.get(name));
                }
                Store.save(row);
            }
        }
    }
}
