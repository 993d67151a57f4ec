/*
 * Backs up SMS messages to XML files in the yxwbackupdata folder on external storage, and restores
 * such files into the phone's SMS store. Each backup method gets a list, through SmsProvider or
 * from the caller, and checks that it is not empty. An empty list posts message 16 to
 * SmsBackupActivity.backupHandler and clears is_sms_exit. Otherwise writeSmsFile serializes the
 * list through writeSmsXml into a fixed file name. restoreSms parses a file with parseSmsXml,
 * drops entries already on the phone and inserts the rest. Callers read is_sms_exit after a backup
 * call to tell an empty source from a write failure.
 */
package com.brinolix.backup.logic;

import android.content.Context;
import android.os.Environment;
import android.os.Message;
import android.util.Xml;

import com.brinolix.activity.SmsBackupActivity;
import com.brinolix.domain.SmsEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class SmsBackupManager {
	// flag to check whether sms is empty
	public boolean is_sms_exit = true;
	private SmsProvider smsDao ;
	
	public SmsBackupManager(Context con) {
		smsDao = new SmsProvider(con);
	}
	
	/** 备份所有短信 */
	public boolean backupAllSms(){
		// querySmsAll gives null rather than an empty list when there are no rows, and
		// checkSmsNotEmpty treats that as empty.
		ArrayList<SmsEntry> smsList = smsDao.querySmsAll();
		boolean flage =checkSmsNotEmpty(smsList);	
		if (!flage) {
			return false;//短信箱没有短信
		}
		// The name starts with "/" because writeSmsFile joins it to the directory by plain string
		// concatenation.
		return writeSmsFile(smsList,getBackupDir(),"/sms_file_all.yxw");
	}
	
	/** 备份收件箱短信 */
	public boolean backupInboxSms(){
		ArrayList<SmsEntry> smsList = smsDao.queryInboxSms();
		boolean flage =checkSmsNotEmpty(smsList);	
		if (!flage) {
			return false;//短信箱没有短信
		}
		return writeSmsFile(smsList,getBackupDir(),"/sms_file_inbox.yxw");
	}
	
	/** 备份已发箱短信 */
	public boolean backupSentSms(){
		ArrayList<SmsEntry> smsList = smsDao.querySentSms();
		boolean flage =checkSmsNotEmpty(smsList);	
		if (!flage) {
			return false;//短信箱没有短信
		}
		return writeSmsFile(smsList,getBackupDir(),"/sms_file_sent.yxw");
	}
	
	/** 备份草稿箱短信 */
	public boolean backupDraftSms(){
		ArrayList<SmsEntry> smsList = smsDao.queryDraftSms();
		boolean flage =checkSmsNotEmpty(smsList);	
		if (!flage) {
			return false;//短信箱没有短信
		}
		return writeSmsFile(smsList,getBackupDir(),"/sms_file_draft.yxw");
	}
	
	/** 备份自定义的短信 */
	public boolean backupDefinedSms(ArrayList<SmsEntry> smsList){
		// The caller supplies the list, so nothing is queried here. The name sms_file_defined.yxw
		// is the file SmsBackupReceiver mails, so the two must change together.
		boolean flage =checkSmsNotEmpty(smsList);	
		if (!flage) {
			return false;//短信箱没有短信
		}
		return writeSmsFile(smsList,getBackupDir(),"/sms_file_defined.yxw");
	}
	
	/** 返回备份路径 */
	private File getBackupDir(){
		File sdcardDir = Environment.getExternalStorageDirectory();
		File backupDir = new File(sdcardDir+"/yxwbackupdata");
		if(!backupDir.exists()){
			// mkdir creates only the last folder and its result is not checked. If it fails,
			// createNewFile in writeSmsFile throws and the backup returns false.
			backupDir.mkdir();
		}
		return backupDir;
	}
	
	/** 把短信写入文件 */
	private boolean writeSmsFile(ArrayList<SmsEntry> smsList,File backupDir,String backupFileName){
		boolean flage = false ;
		try {
			// An existing file of the same name is truncated by FileOutputStream, so each backup
			// kind keeps only its latest copy.
			File smsFile = new File(backupDir+backupFileName);
			if (!smsFile.exists()) {
				smsFile.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(smsFile);
			flage = writeSmsXml(smsList,fos);
			fos.close(); // 写入失败时 writeSmsXml 不关闭
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		// Any exception leaves the result false, and a partly written file may remain on disk.
		return flage;
	}

	/** 得到所有短信 */
	public ArrayList<SmsEntry> getAllSms(){
		return smsDao.querySmsAll();
	}
	
	/*
	 * 判断短信容器是否为空
	 */
	private boolean checkSmsNotEmpty(ArrayList<SmsEntry> smsEmpList){
		boolean flage = true;
		if (smsEmpList == null || smsEmpList.size() == 0) {
			is_sms_exit = false;
			Message msg = new Message();
			msg.what = 16;
			// Message 16 is posted from whatever thread runs the backup, so callers send no result
			// of their own for an empty list.
			SmsBackupActivity.backupHandler.sendMessage(msg);
			flage = false;
		}else {
			is_sms_exit = true;
		}
		return flage;
	}

	/** 还原短信到手机数据库*/
	public boolean restoreSms(String path){
		File smsFile = new File(path);
		List<SmsEntry> restoreList ;
		try (FileInputStream fis = new FileInputStream(smsFile)) {
			restoreList = parseSmsXml(fis);
			// Duplicates are judged against every message in the store, not just one box.
			List<SmsEntry> allEmpList = smsDao.querySmsAll();
			//如果数据库不存在记录，则全部插入
			if (allEmpList == null || allEmpList.size() == 0) {
				for (SmsEntry emp : restoreList) {
					smsDao.insertSms(emp);
					System.out.println("---" + emp.toString());
				}
			}else{
				Iterator<SmsEntry> restoreIt = restoreList.iterator();
				while (restoreIt.hasNext()) {
					SmsEntry restoreEmp1 = restoreIt.next();
					for (SmsEntry allEmp1 : allEmpList) {
						// A match needs an equal address and the exact same date. For example, a
						// restored entry with address "123" and date 1000 matches a phone entry
						// with those same two values even if the bodies differ. Both entries are
						// removed, so each phone entry cancels at most one restored entry.
						if (restoreEmp1.getAddress().equals(allEmp1.getAddress())&&restoreEmp1.getDate()==allEmp1.getDate()) {
							restoreList.remove(restoreEmp1);
							allEmpList.remove(allEmp1);
							allEmpList.iterator();
							// 列表已修改，从头重新遍历
							restoreIt = restoreList.iterator();
							break;
						}
					}
				}
				// The survivors are inserted from the end of the list backwards. When the file
				// came from a query sorted by _id descending, this inserts the oldest message
				// first.
				if (restoreList.size() != 0) {
					for (int i=restoreList.size()-1;i>=0;i--) {
						smsDao.insertSms(restoreList.get(i));
					}
				}
			}
			// True means the file was parsed and the inserts were issued. It is also true when
			// every entry was a duplicate and nothing was inserted.
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runtime exceptions are not caught here and reach the caller, for example a
		// NumberFormatException from a bad number in the file.
		return false;
	}
	
	/** 写入数据到xml文件 */
	private boolean writeSmsXml(ArrayList<SmsEntry> list, OutputStream os) {
		XmlSerializer xmlSerializer;
		try {
			xmlSerializer = Xml.newSerializer();
			xmlSerializer.setOutput(os, "UTF-8");
			xmlSerializer.startDocument("UTF-8", true);
			// The root carries flag="true", but parseSmsXml does not read it; only smsItem
			// children matter.
			xmlSerializer.startTag(null, "sms").attribute(null, "flag", "true");
			for (SmsEntry smsVO : list) {
				xmlSerializer.startTag(null, "smsItem");
					xmlSerializer.startTag(null, "_id");
					// Element names here must match the names parseSmsXml checks. _id and
					// thread_id are written even though insertSms does not reuse them.
					xmlSerializer.text(String.valueOf(smsVO.get_id()));
					xmlSerializer.endTag(null, "_id");
					xmlSerializer.startTag(null, "thread_id");
					xmlSerializer.text(String.valueOf(smsVO.getThread_id()));
					xmlSerializer.endTag(null, "thread_id");
					xmlSerializer.startTag(null, "address");
					xmlSerializer.text(smsVO.getAddress() == null ? "" : smsVO.getAddress()); // 草稿可无号码
					xmlSerializer.endTag(null, "address");
					xmlSerializer.startTag(null, "body");
					// The body is written as held in the entry. With the provider's encryption
					// setting on, that is the cipher form produced in cursorToSmsList.
					xmlSerializer.text(smsVO.getBody());
					xmlSerializer.endTag(null, "body");
					xmlSerializer.startTag(null, "date");
					xmlSerializer.text(String.valueOf(smsVO.getDate()));
					xmlSerializer.endTag(null, "date");
					xmlSerializer.startTag(null, "person");
					xmlSerializer.text(String.valueOf(smsVO.getPerson()));
					xmlSerializer.endTag(null, "person");
					xmlSerializer.startTag(null, "protocol");
					xmlSerializer.text( String.valueOf(smsVO.getProtocol()) );
					xmlSerializer.endTag(null, "protocol");
					xmlSerializer.startTag(null, "read");
					xmlSerializer.text(String.valueOf(smsVO.getRead()));
					xmlSerializer.endTag(null, "read");
					xmlSerializer.startTag(null, "status");
					xmlSerializer.text(String.valueOf(smsVO.getStatus()));
					xmlSerializer.endTag(null, "status");
					xmlSerializer.startTag(null, "type");
					xmlSerializer.text(String.valueOf(smsVO.getType()));
					xmlSerializer.endTag(null, "type");
					xmlSerializer.startTag(null, "service_center");
					// An empty element stands for a null service center, and parseSmsXml turns it
					// back into null.
					xmlSerializer.text(smsVO.getService_center() == null ? "" : smsVO.getService_center() );
					xmlSerializer.endTag(null, "service_center");
				xmlSerializer.endTag(null, "smsItem");
			}
			xmlSerializer.endTag(null, "sms");
			xmlSerializer.endDocument();
			os.flush();
			os.close();
			return true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/* 装载已备份的XML文件到smsItem类中 */
	private List<SmsEntry> parseSmsXml(InputStream inputStream) throws XmlPullParserException, IOException {
		// Stays null until START_DOCUMENT, which is the parser's first event, so the list exists
		// before any smsItem is added.
		ArrayList<SmsEntry> smsList = null;
		XmlPullParserFactory xpf = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = xpf.newPullParser();
		xmlPullParser.setInput(inputStream, "UTF-8");
		int type = xmlPullParser.getEventType();
		SmsEntry smsVO = null;
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_DOCUMENT:// 判断当前事件是否为文档开始事件
				smsList = new ArrayList<SmsEntry>();
				break;
			case XmlPullParser.START_TAG:// 判断当前事件是否为标签元素开始事件
				if ("smsItem".equals(xmlPullParser.getName())) {
					// A new entry starts at each smsItem. Child tags outside an smsItem are
					// ignored because smsVO is null there.
					smsVO = new SmsEntry();
				}
				if (smsVO != null) {
					if ("_id".equals(xmlPullParser.getName())) {
						// nextText reads the element's text and leaves the parser on its END_TAG,
						// so the next() at the loop's end moves past that child.
						String _id = xmlPullParser.nextText();
						// Integer.valueOf throws NumberFormatException on non-numeric text, which
						// leaves both this method and restoreSms.
						smsVO.set_id(Integer.valueOf(_id));
					}
					if ("thread_id".equals(xmlPullParser.getName())) {
						String threadId = xmlPullParser.nextText();
						smsVO.setThread_id(Integer.valueOf(threadId));
					}
					if ("address".equals(xmlPullParser.getName())) {
						String address = xmlPullParser.nextText();
						smsVO.setAddress(address);
					}
					if ("body".equals(xmlPullParser.getName())) {
						String body = xmlPullParser.nextText();
						smsVO.setBody(body);
					}
					if ("date".equals(xmlPullParser.getName())) {
						String date = xmlPullParser.nextText();
						smsVO.setDate(Long.valueOf(date));
					}
					if ("person".equals(xmlPullParser.getName())) {
						String person = xmlPullParser.nextText();
						smsVO.setPerson(Integer.valueOf(person));
					}
					if ("protocol".equals(xmlPullParser.getName())) {
						String protocol = xmlPullParser.nextText();
						smsVO.setProtocol(Integer.valueOf(protocol));
					}
					if ("read".equals(xmlPullParser.getName())) {
						String read = xmlPullParser.nextText();
						smsVO.setRead(Integer.valueOf(read));
					}
					if ("status".equals(xmlPullParser.getName())) {
						String status = xmlPullParser.nextText();
						smsVO.setStatus(Integer.valueOf(status));
					}
					if ("type".equals(xmlPullParser.getName())) {
						String type1 = xmlPullParser.nextText();
						smsVO.setType(Integer.valueOf(type1));
					}
					if ("service_center".equals(xmlPullParser.getName())) {
						String service_center = xmlPullParser.nextText(); 
						if (service_center != null && "".equals(service_center)) {
							// Empty text becomes null, undoing the "" that writeSmsXml writes for
							// a null service center.
							service_center = null;
						}
						smsVO.setService_center(service_center);
					}
				}
				break;
			case XmlPullParser.END_TAG:// 判断当前事件是否为标签元素结束事件
				if ("smsItem".equals(xmlPullParser.getName())) {
					// Entries are added in file order, so the restore list keeps the order the
					// backup wrote.
					smsList.add(smsVO);
					smsVO = null;
				}
				break;
			}
			type = xmlPullParser.next();
		}
		inputStream.close();
		return smsList;
	}
}
