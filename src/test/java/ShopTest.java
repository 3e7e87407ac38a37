/*
 * Tests the shop screen and auto-registration against the running game, capturing System.out to
 * check what the payment and network code prints. PaymentSdk's paying and online switches set each
 * purchase's outcome and are reset after every test; the wap.gateway property points registration
 * at a local server and is set back each time.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ShopTest
{
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;
    private GameCanvas canvas;
    private Player player;

    @Before
    public void setUp() throws Exception
    {
        Host.start();
        this.player = Host.newGame(0);
        this.canvas = GameCanvas.instance;
        this.out = System.out;
        // Autoflush makes each printed line readable at once.
        System.setOut(new PrintStream(this.printed, true));
    }

    @After
    public void tearDown()
    {
        System.setOut(this.out);
        PaymentSdk.setPaying(false);
        PaymentSdk.setOnline(true);
    }

    // Chooses the shop's second point as the player does and waits for the answer
    private String buy() throws InterruptedException
    {
        // Screen 3, item 1 and a FIRE press start a purchase; its reply comes later, so the
        // message is polled for up to about two seconds while it keeps its first prefix.
        this.canvas.screen = 3;
        this.canvas.shopItem = 1;
        this.canvas.keyPressed(this.canvas.getKeyCode(GameCanvas.FIRE));

        for (int i = 0; i < 200 && this.canvas.message.startsWith("购买中"); i++)
        {
            Thread.sleep(10);
        }

        return this.canvas.message;
    }

    @Test
    public void unpaidPurchasesFailOnlineAndOfflineAfterTheChallenge() throws Exception
    {
        int gold = this.player.stats[11];
        // Unpaid, the purchase fails online and offline, the log shows the challenge, and gold
        // stays put.
        assertEquals("购买失败", buy());
        assertTrue(this.printed.toString().contains("doChall"));
        assertTrue(this.printed.toString().contains("failed (online)"));

        PaymentSdk.setOnline(false);
        assertEquals("购买失败", buy());
        assertTrue(this.printed.toString().contains("failed (offline)"));
        assertEquals(gold, this.player.stats[11]);
    }

    @Test
    public void aPaidPurchaseGrantsThePointsGold() throws Exception
    {
        int gold = this.player.stats[11];
        PaymentSdk.setPaying(true);
        // Once paid, item 1 adds 500 gold.
        assertEquals("购买成功，获得500金", buy());
        assertEquals(gold + 500, this.player.stats[11]);
    }

    @Test
    public void registrationIsPostedAndAnsweredTwice() throws Exception
    {
        // Port 0 takes a free port; two registrations must post two records and print two
        // different replies.
        RegistrationServer server = new RegistrationServer(0);
        System.setProperty("wap.gateway", "http://127.0.0.1:" + server.getPort());

        try
        {
            GameBootstrap.sendAutoRegister();
            GameBootstrap.sendAutoRegister();
        }
        finally
        {
            server.stop();
            // Restored in finally so a failed call still leaves later tests the default gateway.
            System.setProperty("wap.gateway", "http://127.0.0.1:8172");
        }

        assertEquals(2, server.records.size());
        assertEquals("10967", server.records.get(0)[0]);
        assertEquals("gmc.g188.net", server.records.get(0)[1]);
        assertTrue(this.printed.toString().contains("message:[0]注册成功！,status:0,"));
        assertTrue(this.printed.toString().contains("已经注册过"));
    }

    @Test
    public void anAnswerWithoutItsKeysIsSwallowed() throws Exception
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            System.setProperty("wap.gateway", "http://127.0.0.1:" + socket.getLocalPort());
            // The raw socket replies with a bare body; the client thread must return within five
            // seconds and print that body.
            Thread client = new Thread(GameBootstrap::sendAutoRegister);
            client.start();

            try (Socket peer = socket.accept())
            {
                InputStream in = peer.getInputStream();
                OutputStream answer = peer.getOutputStream();

                // Answers only after request bytes arrive.
                while (in.available() == 0)
                {
                    Thread.sleep(5);
                }

                answer.write("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nhello".getBytes("UTF-8"));
                answer.flush();
                client.join(5000);
                assertFalse("nothing thrown out, the call returned", client.isAlive());
            }
        }
        finally
        {
            System.setProperty("wap.gateway", "http://127.0.0.1:8172");
        }

        assertTrue(this.printed.toString().contains("hello"));
    }
}
