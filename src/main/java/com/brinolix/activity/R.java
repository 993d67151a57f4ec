package com.brinolix.activity;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int backup=0x7f020001;
        public static final int cancel_return=0x7f020002;
        public static final int checkbox_no_selected=0x7f020003;
        public static final int checkbox_selected=0x7f020004;
        public static final int checkbox_selector=0x7f020005;
        public static final int commit_return=0x7f020006;
        public static final int exit=0x7f020007;
        public static final int ic_launcher=0x7f020008;
        public static final int recover=0x7f020009;
        public static final int set_save=0x7f02000a;
        public static final int setting=0x7f02000b;
        public static final int sms=0x7f02000c;
        public static final int sms_laucher=0x7f02000d;
    }
    public static final class id {
        public static final int about=0x7f05000b;
        public static final int backUp_to_email=0x7f050017;
        public static final int backUp_to_sdCard=0x7f050016;
        public static final int backupWay=0x7f050015;
        public static final int definedSmsCancelReturn=0x7f050005;
        public static final int definedSmsCommitReturn=0x7f050006;
        public static final int definedSmsListView=0x7f050007;
        public static final int display_bunding_email=0x7f050018;
        public static final int display_bunding_email_pass=0x7f05001a;
        public static final int display_bunding_email_pass_point=0x7f050019;
        public static final int exit=0x7f05000c;
        public static final int headImage=0x7f050000;
        public static final int readSms=0x7f050008;
        public static final int restorSms=0x7f05000a;
        public static final int set_bunding_email=0x7f05001b;
        public static final int set_bunding_email_pass=0x7f05001c;
        public static final int setting=0x7f050009;
        public static final int smsBackUpRadioGroup=0x7f05000e;
        public static final int smsCheckBox=0x7f050003;
        public static final int smsContents=0x7f050004;
        public static final int smsPhoneNum=0x7f050002;
        public static final int smsTime=0x7f050001;
        public static final int sms_backUp=0x7f05000d;
        public static final int sms_backUp_all=0x7f05000f;
        public static final int sms_backUp_draft=0x7f050012;
        public static final int sms_backUp_free=0x7f050013;
        public static final int sms_backUp_inbox=0x7f050010;
        public static final int sms_backUp_sent=0x7f050011;
        public static final int sms_body_secret=0x7f050014;
        public static final int testData=0x7f05001d;
    }
    public static final class layout {
        public static final int checkbox_selector=0x7f030000;
        public static final int defined_sms_items=0x7f030001;
        public static final int defined_sms_listview=0x7f030002;
        public static final int dfdfvf=0x7f030003;
        public static final int main=0x7f030004;
        public static final int set=0x7f030005;
    }
    public static final class string {
        public static final int _toast=0x7f04000b;
        public static final int about=0x7f040006;
        public static final int app_name=0x7f040001;
        public static final int backup_to_blutooth=0x7f040017;
        public static final int backup_to_email=0x7f040016;
        public static final int backup_to_sdcard=0x7f040015;
        public static final int backup_way=0x7f040014;
        public static final int btn_setting_save=0x7f040002;
        public static final int cancel_return=0x7f040009;
        public static final int commit_return=0x7f04000a;
        public static final int connect_to_device=0x7f040021;
        public static final int contact_backUp_all_text=0x7f040013;
        public static final int contact_backup=0x7f040012;
        public static final int email_constant=0x7f040018;
        public static final int email_pass_constant=0x7f040019;
        public static final int email_pass_text_edit=0x7f04001c;
        public static final int email_text_default=0x7f04001a;
        public static final int email_text_edit=0x7f04001b;
        public static final int exit=0x7f040007;
        public static final int getsms=0x7f040003;
        public static final int hello=0x7f040000;
        public static final int restore_sms=0x7f040022;
        public static final int search_device=0x7f04001f;
        public static final int search_no_device=0x7f040020;
        public static final int setting=0x7f040005;
        public static final int sms_backup=0x7f040004;
        public static final int sms_backup_all=0x7f04000c;
        public static final int sms_backup_draft=0x7f04000f;
        public static final int sms_backup_free=0x7f040010;
        public static final int sms_backup_inbox=0x7f04000d;
        public static final int sms_backup_sent=0x7f04000e;
        public static final int sms_body_secret=0x7f040011;
        public static final int sms_head_image_des=0x7f040008;
        public static final int turn_off_blutooth=0x7f04001e;
        public static final int turn_on_blutooth=0x7f04001d;
        public static final int y_description=0x7f040023;
        public static final int y_description_info=0x7f040024;
        public static final int y_run_advantages=0x7f040025;
        public static final int y_run_author=0x7f040034;
        public static final int y_run_author_email=0x7f040036;
        public static final int y_run_author_qq=0x7f040035;
        public static final int y_run_email=0x7f04002a;
        public static final int y_run_emailsurpport=0x7f040029;
        public static final int y_run_forbbiden_hengping=0x7f040038;
        public static final int y_run_gmail=0x7f04002c;
        public static final int y_run_internet=0x7f040028;
        public static final int y_run_otherbug=0x7f04003b;
        public static final int y_run_release=0x7f04002e;
        public static final int y_run_release_time=0x7f04002f;
        public static final int y_run_result_notification=0x7f040039;
        public static final int y_run_sdc=0x7f040026;
        public static final int y_run_smscontent_secret=0x7f04003a;
        public static final int y_run_smtp=0x7f04002b;
        public static final int y_run_soft_version=0x7f040030;
        public static final int y_run_soft_version_num=0x7f040031;
        public static final int y_run_success=0x7f04002d;
        public static final int y_run_update=0x7f040037;
        public static final int y_run_version=0x7f040027;
        public static final int y_run_workshop=0x7f040032;
        public static final int y_run_workshop_num=0x7f040033;
    }
}
