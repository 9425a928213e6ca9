import javax.swing.JFrame;

import norvavel.netica.Environ;
import norvavel.netica.Net;
import norvavel.netica.Node;
import norvavel.netica.gui.NodePanel_BeliefBars;

/**
 * Builds a small net (Cloudy -> Rain -> WetGrass), compiles it, prints the
 * beliefs in Rain before and after the finding WetGrass = yes, and shows
 * Rain's belief bars in a window, refreshed after the finding.  The optional
 * argument is how many seconds each stage is shown (default 3).
 */
public class BeliefBarsExample {

    public static void main(String[] args) throws Exception {
        long pause = 1000L * ((args.length > 0) ? Integer.parseInt(args[0]) : 3);
        Environ env = new Environ(null);
        Net net = new Net(env);
        Node cloudy = new Node("Cloudy", "yes, no", net);
        Node rain = new Node("Rain", "yes, no", net);
        Node wet = new Node("WetGrass", "yes, no", net);
        rain.addLink(cloudy);
        wet.addLink(rain);
        cloudy.setCPTable(new float[] { 0.5f, 0.5f });
        rain.setCPTable(new float[] { 0.8f, 0.2f, 0.2f, 0.8f });
        wet.setCPTable(new float[] { 0.9f, 0.1f, 0.1f, 0.9f });
        net.compile();

        NodePanel_BeliefBars panel = new NodePanel_BeliefBars(rain);
        JFrame frame = new JFrame("Rain");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(panel);
        frame.pack();
        frame.setVisible(true);
        print("before the finding", rain);
        Thread.sleep(pause);

        wet.enterFinding("yes");
        panel.refreshDataDisplayed();
        panel.repaint();
        print("after WetGrass = yes", rain);
        Thread.sleep(pause);

        frame.dispose();
        env.finalize();
    }

    static void print(String when, Node node) throws Exception {
        float[] beliefs = node.getBeliefs();
        System.out.printf("%s: %s yes %.1f%%, no %.1f%%%n", when, node.getName(),
            100 * beliefs[0], 100 * beliefs[1]);
    }
}
