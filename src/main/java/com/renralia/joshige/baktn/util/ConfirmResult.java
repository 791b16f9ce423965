/*
 * Reports the recovery state saved in preferences. Each call builds a fresh JsgCommonHelper and
 * loads recovery data into it, then maps its confirm status or returns its recovery SNS id.
 */
package com.renralia.joshige.baktn.util;

import com.renralia.joshige.baktn.App;

/**
 * 
 * 復旧結果
 */
public enum ConfirmResult {
    
	/** データなし */
	NODATA,
	
	/** データあり && 復旧 */
	RECOVERY,
	
	/** 異常 */
	ERROR;
	
	/**
	 * 結果取得
	 * @return 結果区分
	 */
	public static ConfirmResult getResult(){
		
		// 共通JSG復旧データimpl
        JsgCommonHelper commonJsg = new JsgCommonHelper(App.getInstance());
        
        // 復旧データ読み込み
        Preference.loadRecoveryData(commonJsg);
        
        // 復旧ステータス
        String recoveryStatus = commonJsg.getConfirmStatus();
        
        // "0" maps to RECOVERY and "1" to NODATA; any other status, including an empty one, yields
        // ERROR.
        if(recoveryStatus.equals("0")){
        	
        	// 復旧データあり
        	
        	return RECOVERY;
        }
        else if(recoveryStatus.equals("1")){
        	
        	// 復旧データなし
        	
        	return NODATA;
        }
		
		return ERROR;
	}
	
	
	/**
	 * 復旧Snsidの取得
	 * @return snsid
	 */
	public static String getRecoverySnsId(){
		
        // 共通JSG復旧データimpl
        JsgCommonHelper commonJsg = new JsgCommonHelper(App.getInstance());
        
        // 復旧データ読み込み
        Preference.loadRecoveryData(commonJsg);
        
		// The recovery data is reloaded on each call, so this reflects whatever was last saved.
		return commonJsg.getRecoverySnsId();		
	}
}
