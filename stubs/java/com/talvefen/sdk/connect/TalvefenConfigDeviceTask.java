// Stand-in for the vendor SDK's smart-config task: sends the router SSID and password to the device over UDP until it answers with its id and type.
package com.talvefen.sdk.connect;

import android.content.Context;
import android.os.AsyncTask;

import com.talvefen.sdk.device.TalvefenConnectDevice;
import com.talvefen.sdk.hardware.HardwareCmd;
import com.talvefen.sdk.interfaces.ConfigDeviceCallback2;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

/** execute(apSSID, routerSSID, password, networkId). The device listens on UDP port talvefen.device.port (18266). */
public class TalvefenConfigDeviceTask extends AsyncTask<String, String, HardwareCmd[]> {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final Context mContext;
    private final int mType;
    private final TalvefenConnectDevice mDevice;
    private final ConfigDeviceCallback2 mCallback;
    private volatile DatagramSocket mSocket;
    private String mError;

    TalvefenConfigDeviceTask(Context context, int type, TalvefenConnectDevice device, ConfigDeviceCallback2 callback) {
        mContext = context.getApplicationContext();
        mType = type;
        mDevice = device;
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        ConnectWakeLock.acquireWakeLock(mContext);
        mCallback.onStartConfig(mType);
    }

    @Override
    protected HardwareCmd[] doInBackground(String... params) {
        try (DatagramSocket socket = new DatagramSocket()) {
            mSocket = socket;
            JSONObject request = new JSONObject()
                    .put("ap_ssid", params[0])
                    .put("ssid", params[1])
                    .put("password", params[2])
                    .put("company_id", mDevice.getCompanyId())
                    .put("config_type", mType);
            byte[] out = request.toString().getBytes(UTF8);
            DatagramPacket packet = new DatagramPacket(out, out.length, InetAddress.getLoopbackAddress(),
                    Integer.getInteger("talvefen.device.port", 18266));
            socket.setSoTimeout(1000);
            byte[] in = new byte[2048];
            // repeat the configuration every second until a device answers or the task is finished
            for (int round = 1; !isCancelled(); round++) {
                socket.send(packet);
                publishProgress("sent configuration " + round);
                DatagramPacket answer = new DatagramPacket(in, in.length);
                try {
                    socket.receive(answer);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                HardwareCmd cmd = HardwareCmd.parse(new String(in, 0, answer.getLength(), UTF8));
                if (cmd != null && cmd.deviceId != null) return new HardwareCmd[]{cmd};
            }
        } catch (Exception e) {
            if (!isCancelled()) mError = e.toString();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        mCallback.onProgressConfig(mType, values[0]);
    }

    @Override
    protected void onPostExecute(HardwareCmd[] result) {
        ConnectWakeLock.releaseWakeLock();
        if (result != null) {
            mCallback.onSuccessConfig(mType, result);
        } else {
            mCallback.onFailConfig(mType, mError);
        }
    }

    @Override
    protected void onCancelled() {
        ConnectWakeLock.releaseWakeLock();
    }

    /** Stops sending; the task then counts as finished. */
    public void finish() {
        cancel(false);
        DatagramSocket socket = mSocket;
        if (socket != null) socket.close();
    }
}
