/*
 * Handles one channel's resume mails whose titles end in "-name". The text between the configured
 * keyword and the last dash holds the position and, when present, the city as dash-separated
 * parts. The body's HTML or plain-text part is stored as a resume file through writeToFile. The
 * url goes back to RecycleResumeHandler.handle, and it is empty when the title or keyword is
 * missing or no suitable part exists.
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

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ZhiLianRecyleResumeHandler extends RecycleResumeHandler {
	private static final Log logger = LogFactory.getLog(ZhiLianRecyleResumeHandler.class);

	@Override
	protected String universalMailHandler(UniversalMail universalMail) throws MessagingException, IOException {
		String url = "";
		Object content = universalMail.getContent();
		Date sendDate = universalMail.getSendDate();
		//标题处理
		String subject = universalMail.getTitle();

		String mailRange = channelWhiteInfo.getString("indexof");
		if (subject != null && mailRange != null) {
			//分为3种情况，zhileapp,-app-分隔，最后一段 提取为文件名；website-，3段，第二段
			String prePosition = subject.substring(subject.indexOf(mailRange) + mailRange.length(), subject.lastIndexOf("-")).trim();
			String[] split = prePosition.split("-");
			int length = split.length;
			// Two parts are read as position and city. Three parts drop the first part and take
			// the position and city from the other two.
			if (length == 2) {
				//zhilianapp
				position = split[0];
				titleCity = split[1];
			} else if (length == 3) {
				position = split[1];
				titleCity = split[2];
			} else {
				logger.error("prePostion is : {}", prePosition);
				// Any other count keeps the whole text as the position and leaves titleCity with
				// whatever this handler last held.
				position = prePosition;
			}
			String name = subject.substring(subject.lastIndexOf("-") + 1).trim();
			String fileName = name + "-" + position + "-zhilian-" + getDateString(sendDate, "yyyyMMdd");

			url = resolveZhiLianContent(content, fileName, universalMail);
		}

		return url;
	}

	private String resolveZhiLianContent(Object content, String fileName, UniversalMail universalMail) throws MessagingException, IOException {
		String url = "";
		if (content instanceof String) {
			logger.info("this part is not html,this content is: {}", content);
		} else if (content instanceof Multipart) {
			Multipart multipart = (Multipart) content;
			BodyPart part = multipart.getBodyPart(0);
			String type = part.getContentType().split(";")[0];
			type = type.toLowerCase();
			// When the first part is plain text, the second part is read instead.
			if (type.matches(".*plain*.")) {
				// 首段为纯文本时改取第二段
				part = multipart.getBodyPart(1);
				type = part.getContentType().split(";")[0];
				type = type.toLowerCase();
			}

			if (type.matches(".*html*.") || type.matches(".*plain*.")) {
				//直接是文件
				String htmlContent = part.getContent().toString();
				// The Jsoup parse only logs the text of the third table when one exists; the file
				// stores the content unparsed.
				Document parse = Jsoup.parse(htmlContent);
				Elements tables = parse.getElementsByTag("table");
				if (tables.size() > 2) {
					Element element = tables.get(2);
					String text = element.text();
					logger.info("Jsoup parse emement : {}",text);
				}
				url = writeToFile(fileName, htmlContent, universalMail);
			}
			logger.info("Multipart Type is: {}", type);
		}
		return url;
	}

}
