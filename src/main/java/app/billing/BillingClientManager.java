package app.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e;
import com.android.billingclient.api.g;
import com.android.billingclient.api.n;

import java.util.List;

/**
 * Process-wide owner of the billing client and its one listener. init must run first, because
 * getBillingClient returns null until then.
 */
public class BillingClientManager {
    private static BillingClientManager instance;
    /**
     * Uses the creating thread's looper if it has one, else the main looper. Reconnect attempts
     * run on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());

    private c_2 billingClient;

    private BillingCallback listener;

    private BillingClientManager() {
    }

    public static BillingClientManager getInstance() {
        if (instance == null) {
            // The instance is created once, under the class lock.
            synchronized (BillingClientManager.class) {
                if (instance == null) {
                    instance = new BillingClientManager();
                }
            }
        }
        return instance;
    }

    public c_2 getBillingClient() {
        return billingClient;
    }

    public void setListener(BillingCallback listener) {
        this.listener = listener;
    }

    private void connectIfNeeded() {
        if (isReady()) {
            return;
        }
        billingClient.i(stateListener);
    }

    public void init(Context context) {
        if (context == null) {
            return;
        }
        // 初始化BillingClient
        c_2.a_2 builder = c_2.f(context.getApplicationContext());
        builder.b();
        builder.c(new n() {
            @Override
            public void onPurchasesUpdated(
                    @NonNull g billingResult,
                    @Nullable List<Purchase> purchases) {
                // Reads the listener into a local, so a setListener call made between the check
                // and the call cannot change which object receives the update.
                BillingCallback mListener = listener;
                if (mListener != null) {
                    mListener.onPurchasesUpdated(billingResult, purchases);
                }
            }
        });
        billingClient = builder.a();
        this.connectIfNeeded();
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        if (billingClient != null) {
            billingClient.b();
        }
    }

    /**
     * 重连
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // Reconnects only when c() returns 0. Any other value ends the retry chain until b()
            // is called again.
            try {
                int responseCode = billingClient.c();
                if (responseCode == 0) {
                    Log.e("TAG", "开始重连");
                    billingClient.i(stateListener);
                }
            } catch (Exception ex) {
                Log.e("TAG", ex.getMessage());
            }
        }
    };


    /**
     * Play服务状态监听
     */
    e stateListener = new e() {
        @Override
        public void a(@NonNull g billingResult) {
            if (billingResult.b() == 0) {
                //下面可以开始进行操作
                Log.e("TAG", "连接成功，可以开始操作了~~~");
            }
        }

        @Override
        public void b() {
            Log.e("TAG", "连接失败");
            //延时1秒后重试连接
            handler.postDelayed(reconnectRunnable, 1000);
        }
    };

    /**
     * 检查BillingClient是否处于就绪状态
     *
     * @return 如果BillingClient已准备好处理操作，则返回true；否则返回false。
     */
    public boolean isReady() {
        // Returns false before init as well as whenever d() is false.
        return billingClient != null && billingClient.d();
    }
}
