package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain.UniversalMail;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.RecycleTaskInfo;

/**
 * Stand-in for tsrbd's mailbox reader: the mails of a mailbox are the {@code .eml} files in the folder
 * named by the mailbox's account under the folder of the setting {@code kd.tsc.mailbox.dir} (default:
 * "kd-mailbox" in the temp folder); a mail already recycled from the mailbox (its uid in a
 * {@code tsrbd_recyclerecord} row) is not read again. A mailbox without its folder cannot be reached.
 */
public class MailInfoService {

    private static final MailInfoService INSTANCE = new MailInfoService();

    public static MailInfoService getInstance() {
        return INSTANCE;
    }

    public List<UniversalMail> getRecyleEmail(DynamicObject mailInfo, RecycleTaskInfo taskInfo) throws IOException, MessagingException {
        File folder = new File(System.getProperty("kd.tsc.mailbox.dir",
                new File(System.getProperty("java.io.tmpdir"), "kd-mailbox").getPath()), mailInfo.getString("account"));
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".eml"));
        if (files == null) {
            throw new KDBizException("mailbox " + mailInfo.getString("account") + " cannot be reached.");
        }
        Arrays.sort(files);
        Set<String> recycled = Store.query("tsrbd_recyclerecord", new QFilter("mailinfo", "=", mailInfo.getLong("id")))
                .stream().map(record -> record.getString("uid")).collect(Collectors.toSet());
        Session session = Session.getInstance(new Properties());
        List<UniversalMail> mails = new ArrayList<>();
        for (File file : files) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                MimeMessage message = new MimeMessage(session, in);
                String uid = message.getMessageID() == null ? file.getName() : message.getMessageID();
                if (!recycled.contains(uid)) {
                    mails.add(new UniversalMail(uid, message.getSubject(), message.getSentDate(), message.getContent()));
                }
            }
        }
        return mails;
    }
}
