// Stand-in for the two web services that the map screen reads, reached through the JVM's proxy
// settings (http.proxyHost and http.proxyPort pointing here). The city's open-data search answers
// Solr-style XML built from stations.csv; the chart service answers each pin as a plain PNG in
// the colour asked for. By hand: java -cp stubs/data stubs/host/standin/BiziServer.java 8080
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BiziServer extends Thread {
    private final ServerSocket server;
    private final List<String[]> stations = rows("/stations.csv");

    public BiziServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    /** The ';'-separated rows of a data file in stubs/data, less its '#' comments. */
    static List<String[]> rows(String resource) {
        List<String[]> rows = new ArrayList<String[]>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                BiziServer.class.getResourceAsStream(resource), UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#") && !line.isEmpty()) {
                    rows.add(line.split(";"));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rows;
    }

    /** Sends the JVM's plain http:// connections to this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", server.getInetAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                answer(socket);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void answer(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), ISO_8859_1));
        // A proxy request line names the whole URL: GET http://host/path?query HTTP/1.1
        String target = in.readLine().split(" ")[1].replaceFirst("^http://[^/]*", "");
        // Headers are read and ignored, and only one request is answered per connection before it
        // closes, unlike an HTTP/1.1 server, which may keep a connection open for more.
        for (String header; (header = in.readLine()) != null && !header.isEmpty(); ) {
        }
        int mark = target.indexOf('?');
        String path = mark < 0 ? target : target.substring(0, mark);
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : mark < 0 ? new String[0] : target.substring(mark + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8));
        }
        String status = "200 OK", type;
        byte[] body;
        if (path.equals("/buscador/select")) {
            type = "text/xml; charset=UTF-8";
            body = search(query.get("q"), Integer.parseInt(query.getOrDefault("rows", "10"))).getBytes(UTF_8);
        } else if (path.equals("/chart") && query.containsKey("chld")) {
            type = "image/png";
            body = pin(query.get("chld"));
        } else {
            status = "404 Not Found";
            type = "text/plain";
            body = new byte[0];
        }
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** One doc per station, up to rows, when the query asks for the Bizi category. */
    private String search(String q, int rows) {
        // Only whether q contains category:Bizi and the rows limit are used. The start parameter
        // and any other filter are ignored, so numFound and start always describe every station
        // from zero, whereas a Solr server filters by the whole query and pages by start.
        boolean bizi = q != null && q.contains("category:Bizi");
        int found = bizi ? stations.size() : 0;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>"
                + "<result name=\"response\" numFound=\"" + found + "\" start=\"0\">");
        for (int i = 0; i < Math.min(found, rows); i++) {
            String[] s = stations.get(i);
            int bikes = Integer.parseInt(s[5]), docks = Integer.parseInt(s[6]);
            // The children follow one another with no text between them, in the order read:
            // 0 free docks, 1 bikes, 4 latitude, 5 longitude, 15 name.
            String[][] fields = {
                {"int", "anclajesDisponibles", s[6]}, {"int", "bicisDisponibles", s[5]},
                {"str", "id", s[0]}, {"str", "category", "Bizi"},
                {"double", "latitud", s[3]}, {"double", "longitud", s[4]},
                {"str", "coordenadas_p", s[3] + "," + s[4]}, {"int", "anclajes", String.valueOf(bikes + docks)},
                {"str", "estado", "OPN"}, {"str", "calle", s[2]}, {"str", "ciudad", "Zaragoza"},
                {"str", "tipo", "Estación Bizi"}, {"date", "last_modified", Instant.now().toString()},
                {"str", "uri", "/estacion-bicicleta/" + s[0]}, {"str", "texto", s[1] + ", " + s[2]},
                {"str", "title", s[1]}};
            xml.append("<doc>");
            for (String[] f : fields) {
                xml.append('<').append(f[0]).append(" name=\"").append(f[1]).append("\">")
                        .append(f[2].replace("&", "&amp;").replace("<", "&lt;")).append("</").append(f[0]).append('>');
            }
            xml.append("</doc>");
        }
        return xml.append("</result></response>").toString();
    }

    /** chld is "LABEL|RRGGBB": a solid pin in that colour. */
    private static byte[] pin(String chld) throws IOException {
        BufferedImage image = new BufferedImage(21, 34, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // The label before the last '|' is not drawn, and the image is a filled 21 by 34
        // rectangle, where the chart service draws a labelled pin shape.
        g.setColor(new Color(Integer.parseInt(chld.substring(chld.lastIndexOf('|') + 1), 16)));
        g.fillRect(0, 0, 21, 34);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        BiziServer server = new BiziServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Listening on " + server.server.getLocalSocketAddress());
        server.run();
    }
}
