package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the online pinyin-to-hanzi conversion server that PinyinLookup asks
 * (GET .../py?...&input=<pinyin>). It runs on this machine (loopback) and converts for real from
 * its own small word table: the input is split into syllables (at ' or, without one, by the
 * longest known syllable), then covered by the longest known words, falling back to single
 * characters. The reply has the shape PinyinLookup parses: the text stands between the first
 * [" and the first ",.
 */
public final class CloudPinyinServer {
    /** pinyin syllables joined by ' → word. */
    static final Map<String, String> WORDS = new HashMap<>();

    static {
        String[] table = {
            "a=啊", "ai=爱", "an=安", "ba=吧", "bai=白", "ban=半", "bao=包", "bei=北", "ben=本", "bi=比",
            "bu=不", "cai=才", "chang=长", "cheng=成", "chi=吃", "chu=出", "da=大", "dao=到", "de=的",
            "di=地", "dian=点", "dong=东", "dou=都", "duo=多", "er=二", "fa=发", "fang=方", "fei=飞",
            "fen=分", "gao=高", "ge=个", "gei=给", "gong=工", "guo=国", "hai=还", "han=汉", "hao=好",
            "he=和", "hen=很", "hou=后", "hua=话", "hui=会", "jia=家", "jian=见", "jiao=叫", "jin=今",
            "jing=京", "kai=开", "kan=看", "lai=来", "le=了", "li=里", "liang=两", "ma=吗", "mei=没",
            "men=们", "ming=明", "na=那", "nan=南", "ne=呢", "neng=能", "ni=你", "nian=年", "peng=朋",
            "qi=起", "qian=前", "qing=请", "qu=去", "ren=人", "ri=日", "shang=上", "shen=什", "sheng=生",
            "shi=是", "shuo=说", "ta=他", "tian=天", "wen=问", "wo=我", "xia=下", "xian=先", "xiang=想",
            "xie=谢", "xin=新", "xue=学", "yao=要", "ye=也", "yi=一", "you=有", "yu=语", "zai=在",
            "zhe=这", "zhong=中", "zi=字", "zuo=做", "lao=老", "shu=书", "ru=入", "ke=可", "xi=西",
            "huan=欢", "yun=云", "pin=品", "yin=音", "me=么",
            "ni'hao=你好", "ni'men=你们", "wo'men=我们", "ta'men=他们", "zhong'guo=中国", "zhong'wen=中文",
            "bei'jing=北京", "xie'xie=谢谢", "peng'you=朋友", "jin'tian=今天", "ming'tian=明天",
            "shen'me=什么", "xue'sheng=学生", "lao'shi=老师", "dian'hua=电话", "shu'ru=输入",
            "shu'ru'fa=输入法", "han'zi=汉字", "pin'yin=拼音", "zai'jian=再见", "mei'you=没有",
            "ke'yi=可以", "xi'huan=喜欢", "gong'zuo=工作", "shi'jian=时间", "yun'shu'ru=云输入",
        };
        for (String entry : table) {
            int eq = entry.indexOf('=');
            WORDS.putIfAbsent(entry.substring(0, eq), entry.substring(eq + 1));
        }
    }

    private final HttpServer server;

    public CloudPinyinServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/py", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String input = "";
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("input=")) {
                    input = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8.name());
                }
            }
            String hanzi = convert(input);
            String body = "{\"0\":[[[\"" + hanzi + "\"," + input.length() + ",{\"pinyin\":\"" + input
                    + "\",\"type\":\"IMEDICT\"}]]],\"1\":\"" + input + "\",\"status\":\"T\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Splits pinyin into syllables: at each ', and inside a part by the longest known syllable. */
    static String[] syllables(String pinyin) {
        StringBuilder out = new StringBuilder();
        for (String part : pinyin.toLowerCase().split("'")) {
            int i = 0;
            while (i < part.length()) {
                int end = Math.min(part.length(), i + 6);
                while (end > i + 1 && !WORDS.containsKey(part.substring(i, end))) {
                    end--;
                }
                if (out.length() > 0) {
                    out.append('\'');
                }
                out.append(part, i, end);
                i = end;
            }
        }
        return out.length() == 0 ? new String[0] : out.toString().split("'");
    }

    /** Covers the syllables by the longest words of the table; an unknown syllable stays as it is. */
    static String convert(String pinyin) {
        String[] syl = syllables(pinyin);
        StringBuilder text = new StringBuilder();
        int i = 0;
        while (i < syl.length) {
            int end = syl.length;
            String word = null;
            for (; end > i; end--) {
                word = WORDS.get(String.join("'", java.util.Arrays.copyOfRange(syl, i, end)));
                if (word != null) {
                    break;
                }
            }
            if (word == null) {
                text.append(syl[i]);
                i++;
            } else {
                text.append(word);
                i = end;
            }
        }
        return text.toString();
    }

    /** Runs the server on the port given (default 8764) until the process ends. */
    public static void main(String[] args) throws IOException {
        CloudPinyinServer server = new CloudPinyinServer(args.length > 0 ? Integer.parseInt(args[0]) : 8764);
        System.out.println("cloud pinyin stand-in on http://127.0.0.1:" + server.port() + "/py");
    }
}
