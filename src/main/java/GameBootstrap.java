/*
 * Sets up the payment SDK and runs the network side of registration and purchase. init passes the
 * supplier id, billing code, preset data and the soft key codes to PaymentSdk. attachMidlet and
 * detachMidlet hand the MIDlet, and on attach the shared callback, to the SDK. startAutoRegister
 * and sendRequest each run their work on a new thread, so the caller does not block on the
 * network. sendAutoRegister rewrites the registration address to pass through a WAP gateway, posts
 * an empty request and reads the reply up to its declared length.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public final class GameBootstrap
{
    /**
     * Shared by every attach call; ChallengeHandler's hook only prints a line.
     */
    private static ChallengeCallback callback = new ChallengeHandler();

    public static void init()
    {
        String presetServerData = "YOUR_PRESET_SERVER_DATA";
        String bcode = "YOUR_BILLING_CODE";
        int supplierID = 10967;
        PaymentSdk.init(supplierID, bcode, presetServerData);
        int rightSoftKey = -7;
        int leftSoftKey = -6;

        // The left soft key code comes first, then the right one.
        PaymentSdk.setSoftKeys(leftSoftKey, rightSoftKey);
    }

    public static void startAutoRegister()
    {
        new AutoRegisterThread().start();
    }

    public static void sendAutoRegister()
    {
        HttpConnection conn = null;
        InputStream is = null;
        int len = 0;
        String tempUrl = "http://gmc.g188.net/cmgcenter/op/games/10967/auto_reg";
        // Holds the real host, sent as X-Online-Host so the gateway knows where to forward the
        // request.
        String rhost = null;
        // The WAP gateway requests go through; the setting wap.gateway points it elsewhere.
        String gateway = System.getProperty("wap.gateway");

        if (gateway == null)
        {
            gateway = "http://10.0.0.172:80";
        }

        int hostStart;
        int pathStart;

        if ((hostStart = tempUrl.indexOf("//")) != -1)
        {
            hostStart += 2;

            if ((pathStart = tempUrl.indexOf('/', hostStart)) != -1)
            {
                rhost = tempUrl.substring(hostStart, pathStart);
                //修正接入网址
                tempUrl = gateway + tempUrl.substring(pathStart);
            }
            else
            {
                rhost = tempUrl.substring(hostStart);
                tempUrl = gateway;
            }
        }

        try
        {
            //建立http连接
            // The third argument asks for timeout exceptions.
            conn = (HttpConnection)Connector.open(tempUrl, Connector.READ, true);

            if (rhost != null)
            {
                conn.setRequestProperty("X-Online-Host", rhost);
            }

            //设置必要header
            conn.setRequestMethod("POST");
            conn.setRequestProperty("accept", "application/vnd.oma.dd+xml, */*");
            conn.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            conn.setRequestProperty("Content-Length", "0");
            conn.setRequestProperty("Content-Language", "en-US");
            // getResponseCode sends the request, so every header has to be set above it.
            int code = conn.getResponseCode();

            // Any status other than 200 leaves is null, so the body is skipped and only the
            // connection is closed.
            if (code == HttpConnection.HTTP_OK)
            {
                is = conn.openInputStream();
            }

            //检查Content-Length header返回长度
            int ctlen = (int)conn.getLength();
            // A length of -1 (not given) or 0 skips reading.
            if (ctlen > 0 && is != null)
            {
                int offset = 0;
                //存放返回内容
                ByteArrayOutputStream responseOut = new ByteArrayOutputStream();
                byte[] chunk = new byte[512];

                // Reads at most 512 bytes per call and never past ctlen; with ctlen 1200 and full
                // reads, the sizes are 512, 512 and 176. An early end of stream stops the loop.
                while (offset < ctlen && (len = is.read(chunk, 0, Math.min(chunk.length, ctlen - offset))) != -1)
                {
                    responseOut.write(chunk, 0, len);
                    offset += len;
                }

                // A reply without the "message:" or "status:" markers throws inside substring,
                // which lands in the catch below, and that catch still closes the stream and
                // connection.
                String response = new String(responseOut.toByteArray(), "UTF-8");
                System.out.println(response);
                int pos = response.indexOf("message:");
                String responseEnd = response.substring(pos + 8);
                String message = responseEnd.substring(3, responseEnd.indexOf("！") + 1);
                pos = response.indexOf("status:");
                String status = (responseEnd = response.substring(pos + 7)).substring(0, responseEnd.indexOf(","));
            }

            // The success path closes here; the catch closes the same two objects when anything
            // above throws.
            if (is != null)
            {
                is.close();
            }

            if (conn != null)
            {
                conn.close();
            }
        }
        catch (Exception ex)
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException exio)
                {
                    exio.printStackTrace();
                }
            }

            if (conn != null)
            {
                try
                {
                    conn.close();
                }
                catch (IOException ioex)
                {
                    ioex.printStackTrace();
                }
            }
        }
    }

    public static void attachMidlet(MIDlet midlet)
    {
        PaymentSdk.attach(midlet, callback);
    }

    public static void detachMidlet(MIDlet midlet)
    {
        PaymentSdk.detach(midlet);
    }

    public static void sendRequest(int index)
    {
        // index picks the item to charge; RequestThread reports the outcome to GameCanvas.
        new RequestThread(index).start();
    }
}
