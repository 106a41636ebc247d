/*
 * Handles one channel's resume mails. It takes the position and city from the mail title and the
 * candidate name from the text after the first dash, then stores the mail's HTML body as a resume
 * file through the base class's writeToFile. The resulting url goes back to
 * RecycleResumeHandler.handle for syncing.
 */
package kd.tsc.tspr.business.domain.recycleresume.service.recyle.handler;

import java.io.IOException;
import java.util.Date;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain.UniversalMail;

public class Job51RecycleResumeHandler extends RecycleResumeHandler{

	private static final Log logger =  LogFactory.getLog(Job51RecycleResumeHandler.class);

	@Override
	protected String universalMailHandler(UniversalMail universalMail) throws MessagingException, IOException {
		String subject = universalMail.getTitle();
		Date sendDate = universalMail.getSendDate();
		Object content = universalMail.getContent();
		String mailRange = channelWhiteInfo.getString("indexof");
		// For example, with keyword "apply" and title "New apply Engineer(Beijing)-Candidate", the
		// text after "apply" up to the last "(" trims to "Engineer", the last parentheses give
		// "Beijing", and the name is "Candidate", which makes "Candidate-Engineer-51job-" plus the
		// send date as yyyyMMdd.
		String position = subject.substring(subject.indexOf(mailRange) + mailRange.length(), subject.lastIndexOf('(')).trim();
		titleCity = subject.substring(subject.lastIndexOf('(') + 1, subject.lastIndexOf(')'));

		this.position = position;
		String name = subject.substring(subject.indexOf('-') + 1).trim();
		String fileName = name + "-" + position + "-51job-" + getDateString(sendDate, "yyyyMMdd");

		return resolve51JobContent(content, fileName, universalMail);
	}

	private String resolve51JobContent(Object content, String fileName, UniversalMail universalMail) throws MessagingException, IOException {
		String url = "";
		// A plain-text body stores no file and yields an empty url, which handle still passes to
		// resolveResume.
		if (content instanceof String) {
			logger.info("this part is not html,this content is: {}", content);
		} else if (content instanceof Multipart) {
			Multipart multipart = (Multipart) content;
			//两种mulitpart结构：1.multipart下直接有niceMulitpart。2.multipart下直接是html
			BodyPart part = multipart.getBodyPart(0);
			String type = part.getContentType().split(";")[0];
			if (type.matches(".*html*.")) {
				//直接是文件
				url = writeToFile(fileName, part.getContent().toString(), universalMail);
			} else if (type.contains("multipart")) {
				//文件在目录 中
				Multipart childMultipart = (Multipart) part.getContent();
				int count = childMultipart.getCount();
				BodyPart bodyPart = childMultipart.getBodyPart(count - 1);
				String bodyPartType = bodyPart.getContentType().split(";")[0];
				if (bodyPartType.matches(".*html*.")) {
					url = writeToFile(fileName, bodyPart.getContent().toString(), universalMail);
				}
			}
			logger.info("Multipart Type is: {}", type);
		}
		return url;
	}

}
