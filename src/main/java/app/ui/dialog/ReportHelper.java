/*
 * Runs a report flow for one target. setReportArgs stores the target and owner details, and
 * showReportDialog lists five fixed reasons in a list dialog. Picking a reason builds a TalentItem
 * and starts ReportInputActivity with the report type, that item and the reason text.
 * setReportArgs must be called first, because without a target id a pick does nothing.
 */
package app.ui.dialog;

import android.app.Activity;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.talentspace.ReportInputActivity;

import app.emoji.bean.ScanOptions;
import app.ui.adapter4.TalentItem;

import java.util.ArrayList;

public class ReportHelper {
    private Activity activity=null;
    private int reportType=1;
    private int subType=1;
    private String targetId=null;
    private String ownerId=null;
    private String ownerExtra=null;
    private String targetExtra=null;
    private String contentTag=null;
    private String contentDetail=null;





    public ReportHelper(Activity activity) {
        this.activity=activity;
    }

    /**
     * reportType chooses the item's shape. Type 1 uses the code derived from the reason, plus
     * contentDetail, with "0" for both owner fields. Type 3 keeps targetExtra and uses subType.
     * Any other type also uses subType but sends "0" for targetExtra. Both type 3 and other types
     * send "0" as the detail.
     */
    private void submitReport(String reason,int index){
        if(targetId==null)return;
        TalentItem model=null;
        if(reportType==1){
            model=new TalentItem(targetId,targetExtra,mapReasonToType(index),null,"0","0",contentTag,contentDetail);
        }else if(reportType==3){
            model=new TalentItem(targetId,targetExtra,subType,null,ownerId,ownerExtra,contentTag,"0");
        }else{
            model=new TalentItem(targetId,"0",subType,null,ownerId,ownerExtra,contentTag,"0");
        }
        ReportInputActivity.start(activity,reportType,model,reason);
    }

    /**
     * The order of these reasons must match mapReasonToType, which switches on their indexes.
     */
    private String[] getReportReasons(){
        return new String[]{HeroApplication.getInstance().getResources().getString(R.string.home_personal_attack),
                HeroApplication.getInstance().getResources().getString(R.string.sensitive_message),
                HeroApplication.getInstance().getResources().getString(R.string.malice_noisy),
                HeroApplication.getInstance().getResources().getString(R.string.pu_ad),
                HeroApplication.getInstance().getResources().getString(R.string.other)};
    }


    public void showReportDialog(){
        IosListDialog iosListDialog=new IosListDialog(activity, null);
        final String[] reportReasons=getReportReasons();
        ArrayList<ScanOptions> reasonOptions=new ArrayList<>();
        for(int i=0;i<reportReasons.length;i++){
            ScanOptions options=new ScanOptions(i,reportReasons[i]);
            reasonOptions.add(options);
        }
        iosListDialog.setItems(reasonOptions);
        iosListDialog.setListener(new IndexSelectListener() {
            @Override
            public void onIndexSelected(int index) {
                // Indexes past the end of the reasons array are ignored.
                if(index<reportReasons.length){
                    submitReport(reportReasons[index], index);
                }
            }
        });
        iosListDialog.show();
    }


    public void setReportArgs(String targetId,String targetExtra, int reportType, int subType
            , String ownerId, String ownerExtra, String contentTag, String contentDetail){
        this.targetId=targetId;
        this.ownerId=ownerId;
        this.ownerExtra=ownerExtra;
        this.reportType=reportType;
        this.subType=subType;
        this.targetExtra=targetExtra;
        this.contentTag=contentTag;
        this.contentDetail=contentDetail;
    }

    /**
     * Maps a reason index to a code: 0 to 1, 1 to 2, 2 to 3, 3 to 5 and 4 to 4. So picking the
     * fourth reason in a type 1 report sends 5. Any other index falls back to 1.
     */
    private int mapReasonToType(int reason){
        int value=1;
        switch (reason){
            case 0:
                value=1;
                break;
            case 1:
                value=2;
                break;
            case 2:
                value=3;
                break;
            case 3:
                value=5;
                break;
            case 4:
                value=4;
                break;
        }
        return value;
    }


}
