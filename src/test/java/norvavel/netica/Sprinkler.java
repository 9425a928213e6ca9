/*
 * Builds the four-node sprinkler net with Cloudy as parent of Sprinkler and Rain, and both of
 * those as parents of WetGrass. list() gives a NodeList holding the named nodes in the order
 * given.
 */
package norvavel.netica;

/**
 * Test helper: the sprinkler net (Cloudy, Sprinkler, Rain, WetGrass; states
 * "yes, no"), with full tables.
 */
class Sprinkler
{
   static Net build(Environ env) throws NeticaException
   {
      Net net = new Net(env);
      Node cloudy = new Node("Cloudy", "yes, no", net);
      Node sprinkler = new Node("Sprinkler", "yes, no", net);
      Node rain = new Node("Rain", "yes, no", net);
      Node wet = new Node("WetGrass", "yes, no", net);
      sprinkler.addLink(cloudy);
      rain.addLink(cloudy);
      wet.addLink(sprinkler);
      wet.addLink(rain);
      cloudy.setCPTable(new float[] { 0.5f, 0.5f });
      sprinkler.setCPTable(new float[] { 0.1f, 0.9f, 0.5f, 0.5f });
      rain.setCPTable(new float[] { 0.8f, 0.2f, 0.2f, 0.8f });
      // Rows run over Sprinkler then Rain, yes before no, so the last row (both no) makes wet
      // grass impossible.
      wet.setCPTable(new float[] { 0.99f, 0.01f, 0.9f, 0.1f, 0.9f, 0.1f, 0f, 1f });
      return net;
   }

   static NodeList list(Net net, String... names) throws NeticaException
   {
      // getNodes() is used only to obtain a NodeList, which is emptied and then refilled from
      // names.
      NodeList list = net.getNodes();
      list.clear();
      for (String name : names)
         list.add(net.getNode(name));
      return list;
   }
}
