// Stand-in for the smart device that smart config pairs with: a UDP peer on this machine that takes the router SSID and password and answers with its device id and type.
package stubs.device;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Protocol (UDP, 127.0.0.1): request {"ap_ssid","ssid","password","company_id","config_type"};
 * answer {"option_code":1,"device_id":id,"data":type} (option code 1 = configured).
 * Settings: talvefen.device.port (18266), talvefen.device.id (default: 12 random hex digits),
 * talvefen.device.type (default "1").
 */
public class DeviceStandIn {

    private static final int OPTION_CONFIGURED = 1;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** One configuration the device accepted. */
    public static class Pairing {
        public final String apSsid, ssid, password, companyId;
        public final int configType;

        Pairing(JSONObject request) {
            apSsid = request.getString("ap_ssid");
            ssid = request.getString("ssid");
            password = request.getString("password");
            companyId = request.getString("company_id");
            configType = request.getIntValue("config_type");
        }

        boolean sameAs(Pairing o) {
            return Objects.equals(ssid, o.ssid) && Objects.equals(password, o.password)
                    && Objects.equals(companyId, o.companyId) && configType == o.configType;
        }

        @Override
        public String toString() {
            return "ssid=" + ssid + " password=" + password + " company_id=" + companyId
                    + " config_type=" + configType + " ap_ssid=" + apSsid;
        }
    }

    private final DatagramSocket socket;
    private final String deviceId, type;
    private final List<Pairing> paired = new ArrayList<>();

    private DeviceStandIn(int port, String deviceId, String type) throws Exception {
        this.socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.deviceId = deviceId;
        this.type = type;
    }

    /** Starts listening on 127.0.0.1:port; the id and type come from the system properties above. */
    public static DeviceStandIn start(int port) throws Exception {
        String id = System.getProperty("talvefen.device.id");
        if (id == null) {
            byte[] mac = new byte[6];
            new SecureRandom().nextBytes(mac);
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) sb.append(String.format(Locale.US, "%02X", b));
            id = sb.toString();
        }
        final DeviceStandIn device = new DeviceStandIn(port, id, System.getProperty("talvefen.device.type", "1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                device.serve();
            }
        }, "device-stand-in");
        thread.setDaemon(true);
        thread.start();
        return device;
    }

    private void serve() {
        byte[] buffer = new byte[2048];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                JSONObject request = JSON.parseObject(new String(buffer, 0, packet.getLength(), UTF8));
                if (request == null || !request.containsKey("ssid")) continue;
                Pairing pairing = new Pairing(request);
                synchronized (paired) {
                    // the phone repeats the same configuration until it hears back: keep it once
                    if (paired.isEmpty() || !paired.get(paired.size() - 1).sameAs(pairing)) {
                        paired.add(pairing);
                        System.out.println("device " + deviceId + " paired: " + pairing);
                    }
                }
                JSONObject answer = new JSONObject();
                answer.put("option_code", OPTION_CONFIGURED);
                answer.put("device_id", deviceId);
                answer.put("data", type);
                byte[] bytes = answer.toJSONString().getBytes(UTF8);
                socket.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
            } catch (Exception e) {
                System.err.println("device stand-in: " + e);
            }
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getType() {
        return type;
    }

    /** Configurations received so far, oldest first. */
    public List<Pairing> getPaired() {
        synchronized (paired) {
            return new ArrayList<>(paired);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("talvefen.device.port", 18266);
        DeviceStandIn device = start(port);
        System.out.println("device stand-in " + device.getDeviceId() + " (type " + device.getType()
                + ") listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
