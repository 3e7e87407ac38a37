import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the operator's registration server (not the real server): a small HTTP server on
 * this machine that records each registration it receives, the game id from the path
 * /cmgcenter/op/games/ID/auto_reg and the X-Online-Host header, and answers in the form
 * GameBootstrap parses. A second registration from the same game says so.
 * Run: java stubs/server/RegistrationServer.java [port], default 8172.
 */
public final class RegistrationServer
{
    // Each record is {game id, X-Online-Host}
    public final Vector<String[]> records = new Vector<>();
    private final HttpServer server;

    public RegistrationServer(int port) throws IOException
    {
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/cmgcenter/op/games/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            String game = parts.length > 4 ? parts[4] : "";
            String answer;

            synchronized (this.records)
            {
                boolean again = this.records.stream().anyMatch(r -> r[0].equals(game));
                this.records.add(new String[] {game, exchange.getRequestHeaders().getFirst("X-Online-Host")});
                answer = again ? "message:[1]该游戏已经注册过！,status:1," : "message:[0]注册成功！,status:0,";
            }

            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " X-Online-Host: "
                    + exchange.getRequestHeaders().getFirst("X-Online-Host") + " -> " + answer);
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);

            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        this.server.start();
    }

    public int getPort()
    {
        return this.server.getAddress().getPort();
    }

    public void stop()
    {
        this.server.stop(0);
    }

    public static void main(String[] args) throws IOException
    {
        RegistrationServer server = new RegistrationServer(args.length > 0 ? Integer.parseInt(args[0]) : 8172);
        System.out.println("registration server on http://127.0.0.1:" + server.getPort());
    }
}
