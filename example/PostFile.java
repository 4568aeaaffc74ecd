import org.calmera.util.HttpPostUtil;

/** Posts a file: server port action content-type file [key=value ...] */
public class PostFile {
  public static void main(String[] args) throws Exception {
    HttpPostUtil post = new HttpPostUtil(args[0], Integer.parseInt(args[1]), args[2], args[3], args[4]);
    for (int i = 5; i < args.length; i++) {
      String[] pair = args[i].split("=", 2);
      post.addParameter(pair[0], pair[1]);
    }
    post.execute();
  }
}
