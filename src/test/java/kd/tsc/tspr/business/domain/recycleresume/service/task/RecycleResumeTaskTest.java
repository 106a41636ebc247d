/*
 * Runs the resume recycle task end to end on mail files in a temporary directory; each configured
 * mailbox reads the .eml files from a folder named after its account under the kd.tsc.mailbox.dir
 * property. A mail is tied to a channel when the subject contains the channel's indexof text, and
 * the handler class named in that channel's config parses it. The run yields tstpm_rsm rows, one
 * tsrbd_recyclerecord per mail and one tsrbd_recycletask per mailbox. A second run over the same
 * files must not create more resumes.
 */
package kd.tsc.tspr.business.domain.recycleresume.service.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;

class RecycleResumeTaskTest {

    /**
     * Package prefix for the handler classes; saveChannel receives this prefix joined with the
     * class name as the handler setting.
     */
    private static final String HANDLER = "kd.tsc.tspr.business.domain.recycleresume.service.recyle.handler.";

    /**
     * JUnit creates a fresh temporary directory for each test, and setUp points the mailbox root
     * at it.
     */
    @TempDir
    Path mailboxes;

    @BeforeEach
    void setUp() {
        Store.reset();
        // Must be set before execute so the task looks for mailbox folders under this temporary
        // directory.
        System.setProperty("kd.tsc.mailbox.dir", mailboxes.toString());
    }

    @Test
    void mailsOfThreeChannelsBecomeResumes() throws Exception {
        long mailbox = saveMailbox("hr@example.com");
        // No folder is created for this mailbox, so its task ends with taskstatus -3 and its
        // config is flagged iserror.
        long unreachable = saveMailbox("gone@example.com");
        // Each indexof value is a fragment of the subjects written below; the returned id is the
        // recruitment channel row, which the records store as channel.
        long zhipin = saveChannel("BOSS直聘", "boss直聘", HANDLER + "ZhipinRecycleResumeHandler");
        long job51 = saveChannel("前程无忧", "51job:", HANDLER + "Job51RecycleResumeHandler");
        long zhiLian = saveChannel("智联招聘", "智联招聘】", HANDLER + "ZhiLianRecyleResumeHandler");

        File box = mailboxes.resolve("hr@example.com").toFile();
        box.mkdirs();
        MimeBodyPart attachment = new MimeBodyPart();
        attachment.setText("张三 Java 八年经验");
        // The file name is B-encoded UTF-8 and carries the position and city in brackets, so the
        // handler has to decode it to read 上海.
        attachment.setFileName(MimeUtility.encodeText("【Java工程师 上海】张三.txt", "UTF-8", "B"));
        write(box, "1.eml", "【BOSS直聘】新简历: 张三 28岁 应聘 Java工程师 在 上海", part("text/plain", "你好"), attachment);
        write(box, "2.eml", "前程无忧51job:Java开发(北京)-李四", part("text/html", "<p>李四 五年经验</p>"));
        // Both mails for the third channel carry the resume in their third HTML table, once after
        // filled tables and once after empty ones, and both count as successes.
        write(box, "3.eml", "【智联招聘】Python工程师-深圳-王五", part("text/plain", "王五"),
                part("text/html", "<table><tr><td>a</td></tr></table><table></table><table><tr><td>王五 Python</td></tr></table>"));
        write(box, "5.eml", "【智联招聘】Go工程师-杭州-赵六", part("text/plain", "赵六"),
                part("text/html", "<table></table><table></table><table><tr><td>赵六 Go</td></tr></table>"));
        // No channel's indexof appears in this subject, so its record gets status -1 and no resume
        // is made.
        write(box, "4.eml", "Weekly newsletter", part("text/plain", "news"));

        new RecycleResumeTask().execute(RequestContext.get(), new HashMap<>());

        Map<String, String> positions = Store.rows("tstpm_rsm").stream()
                .collect(Collectors.toMap(rsm -> rsm.getString("position"), rsm -> rsm.getString("city")));
        assertEquals(4, positions.size());
        assertEquals("上海", positions.get("Java工程师"));
        assertEquals("北京", positions.get("Java开发"));
        assertEquals("深圳", positions.get("Python工程师"));
        assertEquals("杭州", positions.get("Go工程师"));
        List<DynamicObject> records = Store.rows("tsrbd_recyclerecord");
        // Sorted as strings, -1 comes first: four mails succeed and only the newsletter fails.
        assertEquals("-1,1,1,1,1", records.stream().map(record -> record.getString("recyclestatus")).sorted()
                .collect(Collectors.joining(",")));
        assertTrue(records.stream().filter(record -> "1".equals(record.getString("recyclestatus")))
                .allMatch(record -> record.getLong("rsmid") != 0L));
        // Sorted channel ids show one resume each for the first two channels and two for the
        // third.
        assertEquals(Arrays.asList(zhipin, job51, zhiLian, zhiLian), records.stream()
                .filter(record -> "1".equals(record.getString("recyclestatus"))).map(record -> record.getLong("channel"))
                .sorted().collect(Collectors.toList()));
        Map<Long, DynamicObject> tasks = Store.rows("tsrbd_recycletask").stream()
                .collect(Collectors.toMap(task -> task.getLong("mailinfo"), task -> task));
        // successcount equals the four mails parsed from the reachable mailbox.
        assertEquals(4, tasks.get(mailbox).getInt("successcount"));
        assertEquals("-3", tasks.get(unreachable).getString("taskstatus"));
        assertTrue(Store.get("tsrbd_cfgmail", unreachable).getBoolean("iserror"));

        // The files are still present, yet the resume count stays at 4, so mails handled in the
        // first run are not turned into resumes again.
        new RecycleResumeTask().execute(RequestContext.get(), new HashMap<>());
        assertEquals(4, Store.rows("tstpm_rsm").size());
    }

    /**
     * Saves twice because masterid must hold the primary key, which exists only after the first
     * save.
     */
    private static long saveMailbox(String account) {
        DynamicObject mailInfo = new DynamicObject("tsrbd_cfgmail");
        mailInfo.set("account", account);
        mailInfo = Store.save(mailInfo);
        mailInfo.set("masterid", mailInfo.getPkValue());
        return (Long) Store.save(mailInfo).getPkValue();
    }

    private static long saveChannel(String name, String indexOf, String handler) {
        // The channel config refers to a separate recruitment channel row, whose id is returned
        // for comparison with the records' channel field.
        DynamicObject recruChnl = Store.save(new DynamicObject("tsrbd_recruchnl"));
        DynamicObject channel = new DynamicObject("tsrbd_cfgchannlist");
        channel.set("name", name);
        channel.set("indexof", indexOf);
        channel.set("handler", handler);
        channel.set("recruchnlnm", recruChnl.getPkValue());
        channel.set("enable", "1");
        channel.set("status", "C");
        Store.save(channel);
        return recruChnl.getLong("id");
    }

    private static MimeBodyPart part(String type, String text) throws Exception {
        MimeBodyPart part = new MimeBodyPart();
        // The charset is declared in the content type so the Chinese text is written as UTF-8.
        part.setContent(text, type + "; charset=UTF-8");
        return part;
    }

    private static void write(File box, String file, String subject, MimeBodyPart... parts) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setSubject(subject, "UTF-8");
        message.setSentDate(new Date());
        MimeMultipart multipart = new MimeMultipart();
        for (MimeBodyPart part : parts) {
            multipart.addBodyPart(part);
        }
        message.setContent(multipart);
        // saveChanges updates the MIME headers such as Content-Type before writeTo, as JavaMail
        // expects.
        message.saveChanges();
        try (OutputStream out = new FileOutputStream(new File(box, file))) {
            message.writeTo(out);
        }
    }
}
