/*
 * Handles one channel's resume mails that carry the resume as the second body part, an attachment
 * that is uploaded as is. The position and city come first from the space-separated words after
 * the last colon of the title. Reading the attachment name then replaces the position and fills
 * the attachment position, city and name that resolveResume sends to the resume service. The
 * uploaded file url goes back to RecycleResumeHandler.handle.
 */
package kd.tsc.tspr.business.domain.recycleresume.service.recyle.handler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeUtility;

import kd.bos.context.RequestContext;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.FileNameUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain.UniversalMail;

public class ZhipinRecycleResumeHandler extends RecycleResumeHandler {
	private static final Log logger = LogFactory.getLog(ZhipinRecycleResumeHandler.class);

	@Override
	protected String universalMailHandler(UniversalMail universalMail) throws MessagingException, IOException {
		Object content = universalMail.getContent();
		String url = "";
		String title = universalMail.getTitle();
		logger.info("title value is: {}",title);
		// The text after the last ':' is split on single spaces, and words 3 and 5 (counting from
		// zero) become position and city; for "a b c Engineer d Beijing" that gives "Engineer" and
		// "Beijing".
		String substring = title.substring(title.lastIndexOf(':') + 1).trim();
		logger.info("substring value is: {}",substring);
		String[] splits = substring.split(" ");
		position = splits[3];
		titleCity = splits[5];
		// A plain-text body is dropped, and the url stays empty.
		if (content instanceof String) {
			//这种情况是纯文本，当作文本直接丢掉
			logger.error("this contant is not resume");
		} else if (content instanceof Multipart) {
			Multipart multipart = (Multipart) content;
			//附件是第二个
			BodyPart part = multipart.getBodyPart(1);
			url = upload(part, universalMail);
		}
		return url;
	}

	private String upload(BodyPart part, UniversalMail universalMail) throws MessagingException, IOException {
		String fileKey = channelWhiteInfo.getString("name");
		String fileName = part.getFileName();
		// The decoded attachment name is prefixed with the channel's configured name, and that
		// prefixed name is used both for storage and as attachName.
		fileName = fileKey + MimeUtility.decodeText(fileName);
		// This overwrites the position taken from the title with the first word between the first
		// "【" and the first "】".
		position=fileName.substring(fileName.indexOf('【') + 1, fileName.indexOf('】')).split(" ")[0];
		FileService service = FileServiceFactory.getAttachmentFileService();
		String tenantId = RequestContext.get().getTenantId();
		String accountId = RequestContext.get().getAccountId();
		String path = FileNameUtils.getAttachmentFileName(tenantId, accountId, universalMail.getUid(), replaceSpeSymbol(fileName));

		String substring = fileName.substring(fileName.indexOf('【') + 1, fileName.lastIndexOf('】'));
		logger.info("fileName is : {}",substring);
		String[] splits = substring.split(" ");
		// For "【Engineer  Beijing】" the double space gives the words "Engineer", "" and "Beijing",
		// so an empty second word makes the city the third word.
		attachPosition = splits[0];
		attachCity = HRStringUtils.isEmpty(splits[1])?splits[2]:splits[1];
		attachName = fileName;

		InputStream inputStream = null;
		try {
			inputStream = part.getInputStream();
			FileItem fileItem = new FileItem(fileName, path, inputStream);
			fileItem.setCreateNewFileWhenExists(true);
			String url = "";
			url = service.upload(fileItem);
			logger.debug("url is : {}", url);
			return url;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.error("inputStream close error", e);
				}
			}
		}
	}

	private String getDecodeFileName(String fileName) {
		String pattern = "(?:=\\?)(?:[^\\?]+)(?:\\?B\\?)([^\\?]*)(?:\\?=)";
		Pattern compile = Pattern.compile(pattern);
		Matcher matcher = compile.matcher(fileName);
		StringBuilder sb = new StringBuilder(16);
		while (matcher.find()) {
			if (matcher.groupCount() > 0) {
				sb.append(new String(Base64.getDecoder().decode(matcher.group(1)), StandardCharsets.UTF_8));
			}
		}
		return sb.toString();
	}
}
