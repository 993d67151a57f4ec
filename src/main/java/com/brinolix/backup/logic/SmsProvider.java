/*
 * Reads SMS rows from the system SMS content provider into SmsEntry lists and inserts entries
 * back. The four query methods differ only in the box URI, and all sort by _id descending before
 * cursorToSmsList builds the entries. Bodies pass through SmsBodyFormatter, keyed with
 * BackupConstants.HASH_KEY. When SMS_BODY_IS_SECRET is 1, the default, reads encrypt the body and
 * inserts decrypt it, so backed-up bodies are held in cipher form and turned back into text on
 * restore.
 */
package com.brinolix.backup.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.brinolix.domain.BackupConstants;
import com.brinolix.domain.SmsBodyFormatter;
import com.brinolix.domain.PreferenceStore;
import com.brinolix.domain.SmsEntry;
import com.brinolix.domain.SmsProviderConstants;

import java.util.ArrayList;

public class SmsProvider {
    private  ContentResolver   resolver = null;
    private  Context           context;
    private SmsBodyFormatter  cipher;
    /**
     * The preference is reread on every read and insert, so a change takes effect on the next
     * call. A restore matches its backup only when SMS_BODY_IS_SECRET has the same value at both
     * times.
     */
    private PreferenceStore   settings;
    
    // user setting 加密设置
    private int bodyEncrypted;
    
    public SmsProvider(Context c) {
        context = c;
        cipher = new SmsBodyFormatter(); // 短信加，解密类
        cipher.setKey(BackupConstants.HASH_KEY); // 设置短信的加密凭证 
        resolver = context.getContentResolver(); // 获取内容提供者
        settings = PreferenceStore.getInstance(context, Context.MODE_PRIVATE); // user settings
    }
 
   
    //return sms list
    public ArrayList<SmsEntry> querySmsAll() {
        Uri uri = Uri.parse("content://sms/");
        Cursor cur = 
            resolver.query(uri, SmsProviderConstants.COLUMN_NAMES, null, null, "_id desc");
        // Returns null, not an empty list, when the box has no rows.
        return cursorToSmsList(cur);
    }
    
    public ArrayList<SmsEntry> queryInboxSms() {
        Uri uri = Uri.parse("content://sms/inbox");
        Cursor cur = 
            resolver.query(uri, SmsProviderConstants.COLUMN_NAMES, null, null, "_id desc");
        return cursorToSmsList(cur);
    }
    
    public ArrayList<SmsEntry> querySentSms() {
    	Uri uri = Uri.parse("content://sms/sent");
        Cursor cur = 
            resolver.query(uri, SmsProviderConstants.COLUMN_NAMES, null, null, "_id desc");
        return cursorToSmsList(cur);
    };
    
    public ArrayList<SmsEntry> queryDraftSms() {
    	Uri uri = Uri.parse("content://sms/draft");
        Cursor cur = 
            resolver.query(uri, SmsProviderConstants.COLUMN_NAMES, null, null, "_id desc");
        return cursorToSmsList(cur);
    };
    
  
    private ArrayList<SmsEntry> cursorToSmsList(Cursor cur) { 
    	bodyEncrypted = settings.getInt("SMS_BODY_IS_SECRET", 1);// 1 is secret ,and 0 not secret
    	
    	ArrayList<SmsEntry>  smsList = new ArrayList<SmsEntry>();
        // An empty cursor yields null, which callers check for, and the cursor is closed in both
        // cases.
        if (!cur.moveToFirst()) {
            smsList = null;
        }
        else {
            do {
                SmsEntry smsEntry = new SmsEntry();
                // Columns are looked up by name on every row. SmsProviderConstants.COLUMN_NAMES
                // must include each name read here, or getColumnIndex returns -1.
                smsEntry.set_id(cur.getInt(cur.getColumnIndex("_id")));
                smsEntry.setThread_id(cur.getInt(cur.getColumnIndex("thread_id")));
                smsEntry.setAddress(cur.getString(cur.getColumnIndex("address")));
                smsEntry.setDate(cur.getLong(cur.getColumnIndex("date")));
                String smsBody = cur.getString(cur.getColumnIndex("body"));
                
                if(bodyEncrypted == 1){
                	// With encryption on, the entry holds the cipher form, and that form is what
                	// writeSmsXml puts in the backup file.
                	smsEntry.setBody(cipher.encrypt(smsBody));
                }else{
                	 smsEntry.setBody(smsBody); 
                }
                smsEntry.setPerson(cur.getInt(cur.getColumnIndex("person")));
                smsEntry.setProtocol(cur.getInt(cur.getColumnIndex("protocol")));
                smsEntry.setRead(cur.getInt(cur.getColumnIndex("read")));
                smsEntry.setStatus(cur.getInt(cur.getColumnIndex("status")));
                smsEntry.setType(cur.getInt(cur.getColumnIndex("type")));
                smsEntry.setService_center(cur.getString(cur.getColumnIndex("service_center")));
                smsList.add(smsEntry);
            }while (cur.moveToNext());
        }
        cur.close();
        return smsList;
    }
    public void insertSms(SmsEntry smsVO){
    	bodyEncrypted = settings.getInt("SMS_BODY_IS_SECRET", 1);
    	 ContentValues values = new ContentValues();
         // _id and thread_id are not copied, so the provider assigns new ones to each inserted
         // row.
         values.put( "address", smsVO.getAddress());
         values.put( "date", smsVO.getDate());
         if(bodyEncrypted == 1){
        	// Decryption expects a body encrypted by cursorToSmsList under the same key.
        	values.put( "body", cipher.decrypt(smsVO.getBody()));
         }else{
        	 values.put( "body", smsVO.getBody());
         }
        
         values.put( "person", smsVO.getPerson());
         values.put( "protocol", smsVO.getProtocol());
         values.put( "read", smsVO.getRead());
         values.put( "status", smsVO.getStatus());
         values.put( "type", smsVO.getType());
         values.put( "service_center", smsVO.getService_center());
 
         // One row is inserted per call, and restoreSms calls this once for each message it keeps.
         context.getContentResolver().insert( Uri.parse("content://sms"), values ); 
    }
}
