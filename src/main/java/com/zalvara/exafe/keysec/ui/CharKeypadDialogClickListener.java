package com.zalvara.exafe.keysec.ui;

import android.content.DialogInterface;

/**
 * <p>Title: CharKeypadDialogClickListener</p>
 * <p>Description: 키패드에서 발생하는 경고창등에 대한 Click 이벤트 리스너입니다.</p>
 * 
 */
final class CharKeypadDialogClickListener implements DialogInterface.OnClickListener {
    
    /**
     * Empty: a click on the alert's button triggers no action here.
     */
    public final void onClick(DialogInterface dialog, int which) {
        
    }

}
