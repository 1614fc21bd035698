/*
 * Reacts to the refresh dialog opened after a failed export, reaching the shared ExportManager's
 * context and work back through the listener chain.
 */
package com.my.ldnpy.export.share;

import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.tts.data.RecordAdapter;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.dialog.DialogUtils;
import com.my.ldnpy.dialog.PolyphonicDialogUtil;

class ExportRefreshCallback implements DialogUtils.DialogListener {
    final AddGroupResultListener listener;

    ExportRefreshCallback(AddGroupResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void showMessage(String message) {
        PolyphonicDialogUtil.showItem(this, message);
    }

    /**
     * 刷新列表
     */
    @Override
    public void refreshExportList() {
        // The work is saved before both events are posted, and each event uses the refresh tag
        // with a different event name.
        RecordAdapter.getInstance(listener.exportCallback.manager.context).updateRecord(listener.exportCallback.manager.work);
        RxBus.get().post("refresh", new RxEvent("export"));
        RxBus.get().post("refresh", new RxEvent("export2"));
    }

    @Override
    public void onEmpty() {

    }
}
