/*
 * Owns the single Play Billing client and its connection lifecycle. init builds the client with
 * one purchases listener that forwards to whatever BillingCallback is currently set, then
 * connects. When the service disconnects, stateListener schedules reconnectRunnable one second
 * later on handler, which reconnects only from the DISCONNECTED state. BillingPurchaseHelper uses
 * getBillingClient and isReady, so init must run before any purchase call.
 */
package app.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class BillingClientManager {
    private static BillingClientManager instance;
    /**
     * Uses the creating thread's looper when it has one, otherwise the main looper, so reconnect
     * attempts run on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());

    private BillingClient billingClient;

    /**
     * Replaced on every successful launchBillingFlow, so purchase updates go to the most recent
     * caller.
     */
    private BillingCallback listener;

    private BillingClientManager() {
    }

    /**
     * Double-checked creation: the second null check inside the lock stops two threads from both
     * constructing.
     */
    public static BillingClientManager getInstance() {
        if (instance == null) {
            synchronized (BillingClientManager.class) {
                if (instance == null) {
                    instance = new BillingClientManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null until init runs, so callers that use it directly need init first.
     */
    public BillingClient getBillingClient() {
        return billingClient;
    }

    public void setListener(BillingCallback listener) {
        this.listener = listener;
    }

    /**
     * Skips startConnection when already ready, so repeated init calls do not open a second
     * connection.
     */
    private void connectIfNeeded() {
        if (isReady()) {
            return;
        }
        billingClient.startConnection(stateListener);
    }

    /**
     * A null context leaves billingClient unset, and isReady stays false.
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        // 初始化BillingClient
        BillingClient.Builder builder = BillingClient.newBuilder(context.getApplicationContext());
        // Pending purchases must be enabled for the builder to accept the client.
        builder.enablePendingPurchases();
        builder.setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(
                    @NonNull BillingResult billingResult,
                    @Nullable List<Purchase> purchases) {
                // Reads the field once into a local, so a concurrent setListener cannot null it
                // between the check and the call.
                BillingCallback mListener = listener;
                if (mListener != null) {
                    mListener.onPurchasesUpdated(billingResult, purchases);
                }
            }
        });
        // Each init builds a fresh client and drops the previous reference without ending its
        // connection.
        billingClient = builder.build();
        // Connects right after building. Readiness is reported later through stateListener.
        this.connectIfNeeded();
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * 重连
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // Reconnects only when getConnectionState() returns DISCONNECTED. Any other value ends
            // the retry chain until onBillingServiceDisconnected() is called again.
            try {
                // billingClient is non-null here, because stateListener is handed to
                // startConnection only after build.
                int connectionState = billingClient.getConnectionState();
                if (connectionState == BillingClient.ConnectionState.DISCONNECTED) {
                    Log.e("TAG", "开始重连");
                    billingClient.startConnection(stateListener);
                }
            } catch (Exception ex) {
                Log.e("TAG", ex.getMessage());
            }
        }
    };


    /**
     * Play服务状态监听
     */
    BillingClientStateListener stateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            // Non-OK setup results are not retried here. Only a later disconnect triggers the
            // retry.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                //下面可以开始进行操作
                Log.e("TAG", "连接成功，可以开始操作了~~~");
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // Each disconnect posts one retry after 1000 ms. A failing retry that disconnects
            // again posts the next, forming a one-per-second loop.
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
        // Returns false before init as well as whenever the client is not ready.
        return billingClient != null && billingClient.isReady();
    }
}
