/*
 * Drives the footer bar of a WebviewActivity: builds its button list from a FooterType, switches
 * or reads the enabled state of its buttons, and sizes it to the screen. The button methods walk a
 * list of footer entries in order, turning each into FooterButtonSettings numbered from 1, so list
 * position decides which button view is touched, and only the first six entries are reached.
 */
package com.renralia.joshige.baktn.footer;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.WebviewActivity;
import com.renralia.joshige.baktn.util.DisplayHelper;

import java.util.ArrayList;

public class FooterHelper {

    public final static int FOOTER_HEIGHT = 56;             // フッターバの高さ設定
    public final static int FOOTER_WIDTH = 320;             // フッターバーの幅設定

    /**
     * Activity whose views are looked up and whose footer parameters are set; every helper method
     * goes through it.
     */
    WebviewActivity webviewActivity;
    public int footerHeight;                                // フッターの高さ保持

    private static final int FOOTER_NUMBER_MIN = 1 ;    //ボタンでかわるフッターナンバーの最小値
    private static final int FOOTER_NUMBER_MAX = 6 ;    //ボタンでかわるフッターナンバーの最大値

    public FooterHelper(WebviewActivity activity) {
        this.webviewActivity = activity;
    }

    /**
     *
     * setFooter
     *
     * @param footerType
     * @throws Exception
     */
    public void setFooter(FooterType footerType) throws Exception {
        // A new FooterButtonSetter is built on each call, and the list it creates for the type is
        // handed to the activity as its footer parameters.
        FooterButtonSetter footerButtonSetter = new FooterButtonSetter(webviewActivity);
        ArrayList<String> list = footerButtonSetter.createFooterForType(footerType);
        webviewActivity.setFooterParams(list);
    }

    /**
     *
     * getFooterList
     *
     * @return フッターボタンのリスト
     * @throws Exception
     */
    private ArrayList<String> getFooterList() throws Exception{
        FooterButtonSetter footerButtonSetter = new FooterButtonSetter(webviewActivity);
        return footerButtonSetter.resolveFooterList(FooterType.getFooterType());
    }
    
    /**
     *
     * setAllbuttonEnable
     *
     * フッター上の全ボタンの可・不可を設定する。
     * 
     * @param footerNumberList
     *            フッターボタンのリスト
     * @param isEnable
     *            可・不可
     * @throws Exception
     */
    public void setAllbuttonEnable(ArrayList<String> footerNumberList,boolean isEnable) throws Exception {
        FooterButtonSettings settings;

        // i is both the 1-based list position and the number given to the settings, so the first
        // entry drives button 1; incrementing before the check lets the sixth entry run and stops
        // before a seventh, e.g. eight entries touch buttons 1 to 6 only.
        int i = FOOTER_NUMBER_MIN;
        for (String footerInfo : footerNumberList) {
            settings = FooterButtonSettingsGen.get(footerInfo);
            settings.setButtonNumber(i);
            Button btn = (Button) webviewActivity.findViewById(settings.getButtonNumber());
            btn.setEnabled(isEnable);

            // フッターボタンの最大値を超えたら処理を終了する
            if(++i > FOOTER_NUMBER_MAX){
                break;
            }
        }
    }

    /**
     *
     * setButtonEnable
     *
     * フッター上のボタンの可・不可を設定する。
     * 
     * @param footerNumberList
     *            フッターボタンのリスト
     * @param isEnable
     *            可・不可
     * @param buttonCmd
     *            コマンド
     * @throws Exception
     */
    public void setButtonEnabled(ArrayList<String> footerNumberList, boolean isEnable, String buttonCmd)
            throws Exception {
        FooterButtonSettings settings;

        // Same numbering as setAllbuttonEnable, but the limit is tested after setButtonNumber with
        // a post-increment, so a seventh entry is numbered 7 and then ends the loop. Every entry
        // among the first six with a matching command is changed, not only the first.
        int i = FOOTER_NUMBER_MIN;
        for (String footerInfo : footerNumberList) {
            settings = FooterButtonSettingsGen.get(footerInfo);
            settings.setButtonNumber(i);
            
            // フッターボタン数の超過判定
            if(i++ > FOOTER_NUMBER_MAX){
                break;
            }

            if(settings.getAction().getCommand().equals(buttonCmd)){
                Button btn = (Button) webviewActivity.findViewById(settings.getButtonNumber());
                btn.setEnabled(isEnable);
            }
        }
    }

    /**
     *
     * isButtonEnable
     *
     * フッター上のボタンの可・不可を返す。
     *
     * @param footerNumberList
     *            フッターリスト
     * @param buttonCmd
     *            コマンド
     * @throws Exception
     */
    public boolean isButtonEnabled(ArrayList<String> footerNumberList, String buttonCmd)
            throws Exception {
        FooterButtonSettings settings;
        // Stays true when no entry among the first six has buttonCmd, so an absent command reads
        // as enabled; otherwise the loop stops at the first match and returns that button's state.
        boolean result = true;

        int i = FOOTER_NUMBER_MIN;
        for (String footerInfo : footerNumberList) {
            settings = FooterButtonSettingsGen.get(footerInfo);
            settings.setButtonNumber(i);
            
            // フッターボタン数の超過判定
            if(i++ > FOOTER_NUMBER_MAX){
                break;
            }
            if(settings.getAction().getCommand().equals(buttonCmd)){
                Button btn = (Button) webviewActivity.findViewById(settings.getButtonNumber());
                result = btn.isEnabled();
                break;
            }
        }
        return result;
    }

    /**
     * フッターサイズをデバイスに合わせる
     * 
     * @param displayHelper
     *            画面サイズ
     */
    public void resizeFooter(DisplayHelper displayHelper) {
        
        // 画面の横幅に合わせてデザイン比率で高さを決める
        footerHeight = (int) (displayHelper.getAppScreenWidth() / (float) FOOTER_WIDTH
                * (float) FOOTER_HEIGHT);
        
        // フッターの高さを設定
        LinearLayout footerBarLayout = (LinearLayout) webviewActivity.findViewById(R.id.footerBarLayout);
        // footerHeight was set just above to screen width ÷ 320 × 56, cut to an int: a width of
        // 1080 gives 3.375 × 56 = 189. The bar fills the parent's width at that height.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, footerHeight);
        lp.bottomMargin = -footerHeight;    // 初期状態では画面下に隠す
        // Aligned to the parent's bottom, a bottom margin of minus its own height leaves the bar
        // wholly outside the parent.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footerBarLayout.setLayoutParams(lp);
    }
}
