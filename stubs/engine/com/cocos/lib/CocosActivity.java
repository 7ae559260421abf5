// Stand-in for the Cocos engine's CocosActivity (the engine's Java library is not served): a plain
// activity that makes itself the one CocosHelper reads while it lives. No renderer runs.
package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;

public class CocosActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CocosHelper.activity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (CocosHelper.activity == this) {
            CocosHelper.activity = null;
        }
    }
}
