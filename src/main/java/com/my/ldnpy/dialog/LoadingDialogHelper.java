package com.my.ldnpy.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

/**
 * Wraps a ZLoadingDialog built once in the constructor; show() and onCancel() reuse that same
 * instance.
 */
public class LoadingDialogHelper {
    private ZLoadingDialog loadingDialog;

    /**
     * loadingCallback is accepted but not stored or called.
     */
    public LoadingDialogHelper(Context context, final LoadingCallback loadingCallback) {
        loadingDialog = new ZLoadingDialog(context);
        loadingDialog.鋒旮劋臫癭噤噉供煰(Z_TYPE.CIRCLE_CLOCK);
        loadingDialog.刢獔砒佧鰑婫鯵(Color.parseColor("#3A9FFB"));
        loadingDialog.塱悀郩勵壈暠桕刴沵丞("处理中...");
        loadingDialog.虀護肥箴悽(16);
        loadingDialog.玃軁快珙啧鑜牆畢(0.5);
        loadingDialog.棺寫嫈钹錛转萨雽劅赁托(false);
        loadingDialog.耴鱕(Color.parseColor("#cc111111"));
        // A click passed to this setter goes to onCancel(), the same path callers use.
        loadingDialog.篙窧栃蓟资(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCancel();
                    }
                });

        loadingDialog.孎鉆衚攏藽讶(false);


        loadingDialog.棺寫嫈钹錛转萨雽劅赁托(false);
        loadingDialog.焅訖醅嵿篧倜禮(Color.parseColor("#ffffff"));
    }

    public void show() {
        loadingDialog.昔卉();
    }

    /**
     * Also reached through the click listener registered in the constructor.
     */
    public void onCancel() {
        loadingDialog.棞佹掰檅嬚挋戸澀景鑯琿();
    }

    public interface LoadingCallback {
    }
}
