/*
 * Base class for channel-specific resume-mail handlers. support uses the channel configuration to
 * decide whether a mail title belongs to this channel. handle records the channel and title, has
 * the subclass's universalMailHandler parse the title and store the body as a file, and then sends
 * the url along with the parsed fields to the remote resume service. Subclasses pass parsed values
 * to resolveResume through the protected position, city and attachment fields, so an instance
 * holds the state of the mail it is handling, and RecycleResumeThread locks each handler per mail.
 */
package kd.tsc.tspr.business.domain.recycleresume.service.recyle.handler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.mail.MessagingException;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.FileNameUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain.UniversalMail;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.RecycleResumeRecord;
import kd.tsc.tsrbs.business.domain.rsm.entity.MailRsmAnalysis;

public abstract class RecycleResumeHandler {
	private static final Log logger = LogFactory.getLog(RecycleResumeHandler.class);
	/**
	 * Channel configuration read by the keys "regex", "indexof", "name" and "recruchnlnm.id". It
	 * must be set through the constructor or the setter before support or handle runs.
	 */
	protected DynamicObject channelWhiteInfo;
	protected String position = "";
	protected String titleCity = "";
	protected String attachPosition = "";
	protected String attachCity = "";
	protected String attachName = "";

	/**
	 * Characters that replaceSpeSymbol turns into "_" in stored file names.
	 */
	private static final String[] SPECIAL_SYMBOLS = {"%", "=", "+", "&"};

	public RecycleResumeHandler(DynamicObject channelWhiteInfo){
		this.channelWhiteInfo = channelWhiteInfo;
	}

	public RecycleResumeHandler(){
	}

	public void setChannelWhiteInfo(DynamicObject channelWhiteInfo) {
		this.channelWhiteInfo = channelWhiteInfo;
	}

	public boolean support(String subject) {

		// Every comma-separated pattern must match the whole subject, and an empty setting passes.
		String regex = channelWhiteInfo.getString("regex");
		boolean regexResult=true;
		if(!HRStringUtils.isEmpty(regex)) {
			String[] splits = regex.split(",");
			for (String split : splits) {
				if (subject != null && !subject.matches(split)) {
					regexResult=false;
					break;
				}
			}
		}

		String indexOf = channelWhiteInfo.getString("indexof");
		boolean indexOfResult=true;
		if(!HRStringUtils.isEmpty(indexOf)) {
			String[] splits = indexOf.split(",");
			for (String split : splits) {
				// Each comma-separated keyword must be found in the lowercased subject at an index
				// above zero, and an empty setting passes.
				if (subject != null && (subject.toLowerCase().indexOf(split) <= 0)) {
					indexOfResult=false;
					break;
				}

			}
		}


		// A null subject is never supported, whatever the configuration says.
		return subject != null&&regexResult&&indexOfResult;

	}

	protected abstract String universalMailHandler(UniversalMail universalMail) throws MessagingException, IOException;

	public Long handle(UniversalMail universalMail, RecycleResumeRecord record) throws IOException, MessagingException {

		//setup recycleResumeRecord

		record.setChannelId(channelWhiteInfo.getLong("recruchnlnm.id"));
		record.setTitle(universalMail.getTitle());

		String url = universalMailHandler(universalMail);
		//after handle universal mail set url and rsm id;
		record.setUrl(url);
		// resolveResume also writes the recycle status onto the record.
		Long rsmId = resolveResume(url, universalMail.getUid(), record);

		record.setRsmId(rsmId);
		return rsmId;
	}

	/**
	 * 写入附件
	 *
	 * @param fileName : 文件名
	 * @param content：内容
	 * @return 文件url
	 */

	public String writeToFile(String fileName, String content, UniversalMail universalMail) {
		logger.info("filename is : {}", fileName);
		String fileNameDoc = fileName + ".doc";
		String fileNameTxt = fileName + ".txt";
		String head = getHead();
		FileService service = FileServiceFactory.getAttachmentFileService();
		// The body is wrapped in a fixed HTML head and closing tag. The same bytes are uploaded to
		// a .doc path and a .txt path, and only the url from the .doc upload is returned.
		StringBuilder contentSB = new StringBuilder().append(head).append(content).append("</html>");

		String pathUrl = getPathUrl(universalMail, fileNameDoc);
		FileItem fileItemdoc = new FileItem(fileNameDoc, pathUrl, new ByteArrayInputStream(contentSB.toString().getBytes(StandardCharsets.UTF_8)));
		FileItem fileItemdocTxt = new FileItem(fileNameDoc, getPathUrl(universalMail, fileNameTxt), new ByteArrayInputStream(contentSB.toString().getBytes(StandardCharsets.UTF_8)));
		fileItemdoc.setCreateNewFileWhenExists(true);
		fileItemdocTxt.setCreateNewFileWhenExists(true);

		String result = service.upload(fileItemdoc);
		service.upload(fileItemdocTxt);
		logger.info("url is : {}",result);
		logger.info("pathUrl is : {}",pathUrl);

		return result;
	}

	protected String getPathUrl(UniversalMail universalMail, String fileNameDoc) {
		String tenant = RequestContext.get().getTenantId();
		String accountId = RequestContext.get().getAccountId();
		// The storage path combines the current request's tenant and account, the mail uid and the
		// file name with its special symbols replaced.
		return FileNameUtils.getAttachmentFileName(tenant, accountId, universalMail.getUid(), replaceSpeSymbol(fileNameDoc));
	}

	private String getHead() {
		return "<html xmlns=\"http://www.w3.org/1999/xhtml\">"
				+ "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></meta>"
				+ "<meta content=\"telephone=no\" name=\"format-detection\"></meta></head>";
	}


	protected String replaceSpeSymbol(String str) {
		// Every occurrence of each symbol is replaced, so "a%b+c=d.doc" becomes "a_b_c_d.doc".
		for (String specialSymbol : SPECIAL_SYMBOLS) {
			if (str.contains(specialSymbol)) {
				str = str.replace(specialSymbol, "_");
			}
		}
		return str;
	}

	/**
	 * 同步简历
	 */
	protected Long resolveResume(String url, String universalMailId, RecycleResumeRecord record) {
		logger.info("sync rsm url is : {}", url);
		MailRsmAnalysis mailRsmAnalysis = new MailRsmAnalysis();
		mailRsmAnalysis.setUrl(url);
		mailRsmAnalysis.setId(universalMailId);
		mailRsmAnalysis.setEmailId(record.getMailInfo());
		mailRsmAnalysis.setEmailTitle(record.getTitle());
		mailRsmAnalysis.setTitleCity(titleCity);
		mailRsmAnalysis.setTitlePosition(position);
		mailRsmAnalysis.setAttachCity(attachCity);
		mailRsmAnalysis.setAttachName(attachName);
		mailRsmAnalysis.setAttachPosition(attachPosition);
		mailRsmAnalysis.setRecruchnlnmId(record.getChannelId());

		// The remote service gets a one-element list, and only the first result is read, so an
		// empty result list would make get(0) throw.
		List<MailRsmAnalysis> results = (List<MailRsmAnalysis>) DispatchServiceHelper.invokeBizService("tsc",
				"tstpm", "rsmServiceApi", "mailAddRsm",
				new Object[]{Collections.singletonList(mailRsmAnalysis)});
		MailRsmAnalysis rsmAnalysis = results.get(0);
		logger.info("rsmServiceApi.mailAddRsm result is: {}", rsmAnalysis);
		logger.info("mailRsmAnalysis error code is : {}", rsmAnalysis.getErrorCode());
		// Error code "100" marks the record recycled as "1", and any other code marks it "0".
		if (HRStringUtils.equals(rsmAnalysis.getErrorCode(), "100")) {
			record.setRecycleStatus("1");
		} else {
			record.setRecycleStatus("0");
		}

		logger.info("mailRsmAnalysis value is + {}", mailRsmAnalysis);
		//返回第一个rsmId
		List<Long> rmsIdList = rsmAnalysis.getRmsIdList();
		// Only the first resume id is returned; a missing or empty id list gives 0L.
		if (rmsIdList != null&&rmsIdList.size() > 0) {
			return rmsIdList.get(0);
		}

		return 0L;
	}

	protected String getDateString(Date date, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(date);
	}
}
