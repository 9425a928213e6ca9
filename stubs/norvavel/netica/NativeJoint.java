/*
 * Part of the pure-Java stand-in for the native Netica engine (see NETICA.java):
 * exact inference by enumeration.
 */
package norvavel.netica;

import java.util.ArrayList;
import java.util.Map;

/**
 * The joint distribution over a net's discrete nature and decision nodes:
 * for each configuration, the product of the nodes' table rows (a row never
 * set counts as uniform, a delayed link's parent is merged out) and of each
 * node's evidence.  Its cost grows with the product of the state counts.
 */
class NativeJoint
{
   NativeNode[] nodes;
   int[] dims, strides;
   double[] p;
   double total;

   static boolean enumerated(NativeNode n)
   {
      return n.numStates() > 0 && (n.kind == 1 || n.kind == 3);
   }

   static ArrayList enumeratedNodes(NativeNet net)
   {
      ArrayList list = new ArrayList();
      for (Object o : net.nodes)
         if (enumerated((NativeNode) o))
            list.add(o);
      return list;
   }

   /** The number of configurations. */
   static double size(NativeNet net)
   {
      double size = 1;
      for (Object o : enumeratedNodes(net))
         size *= ((NativeNode) o).numStates();
      return size;
   }

   /** The joint given the net's findings (evidence null), or given the
    * states of evidence alone.
    */
   NativeJoint(NativeNet net, Map evidence)
   {
      ArrayList list = enumeratedNodes(net);
      int n = list.size();
      nodes = (NativeNode[]) list.toArray(new NativeNode[n]);
      dims = new int[n];
      strides = new int[n];
      int size = 1;
      for (int k = n - 1; k >= 0; k--)
      {
         dims[k] = nodes[k].numStates();
         strides[k] = size;
         size *= dims[k];
      }
      float[][][] tables = new float[n][][];
      int[][] pos = new int[n][], fixed = new int[n][], pdims = new int[n][];
      float[][] like = new float[n][];
      for (int k = 0; k < n; k++)
      {
         NativeNode node = nodes[k];
         ArrayList kept = new ArrayList();
         boolean[] drop = new boolean[node.parents.size()];
         for (int j = 0; j < drop.length; j++)
            if (!(drop[j] = node.delay(j) > 0))
               kept.add(node.parents.get(j));
         tables[k] = (kept.size() == drop.length) ? node.probs : (float[][]) node.dropped(kept, drop)[0];
         pos[k] = new int[kept.size()];
         fixed[k] = new int[kept.size()];
         pdims[k] = new int[kept.size()];
         for (int j = 0; j < pos[k].length; j++)
         {
            NativeNode par = (NativeNode) kept.get(j);
            pos[k][j] = list.indexOf(par);
            pdims[k][j] = par.dim();
            Object e = (evidence == null) ? null : evidence.get(par);
            fixed[k][j] = (e != null) ? ((Integer) e).intValue() : Math.max(0, par.finding);
         }
         if (evidence == null)
            like[k] = node.like;
         else if (evidence.get(node) != null)
         {
            like[k] = new float[dims[k]];
            like[k][((Integer) evidence.get(node)).intValue()] = 1;
         }
      }
      p = new double[size];
      int[] s = new int[n];
      for (int c = 0; c < size; c++)
      {
         double v = 1;
         for (int k = 0; k < n && v != 0; k++)
         {
            int r = 0;
            for (int j = 0; j < pos[k].length; j++)
               r = r * pdims[k][j] + ((pos[k][j] >= 0) ? s[pos[k][j]] : fixed[k][j]);
            float[] row = tables[k][r];
            v *= (row == null) ? 1.0 / dims[k] : row[s[k]];
            if (like[k] != null)
               v *= like[k][s[k]];
         }
         p[c] = v;
         total += v;
         for (int k = n - 1; k >= 0 && ++s[k] == dims[k]; k--)
            s[k] = 0;
      }
   }

   int index(NativeNode n)
   {
      for (int k = 0; k < nodes.length; k++)
         if (nodes[k] == n)
            return k;
      return -1;
   }

   int state(int c, int k)
   {
      return (c / strides[k]) % dims[k];
   }

   /** The distribution of the node's states given the evidence, or null
    * when the node is not enumerated or the evidence is impossible.
    */
   double[] marginal(NativeNode n)
   {
      int k = index(n);
      if (k < 0 || total <= 0)
         return null;
      double[] m = new double[dims[k]];
      for (int c = 0; c < p.length; c++)
         m[state(c, k)] += p[c] / total;
      return m;
   }

   /** The joint distribution of two enumerated nodes, m[i][j]. */
   double[][] pair(NativeNode a, NativeNode b)
   {
      int i = index(a), j = index(b);
      double[][] m = new double[dims[i]][dims[j]];
      for (int c = 0; c < p.length; c++)
         m[state(c, i)][state(c, j)] += p[c] / total;
      return m;
   }

   /** The mean and standard deviation of values over a distribution. */
   static double[] meanSd(double[] dist, double[] values)
   {
      double mean = 0, var = 0;
      for (int i = 0; i < dist.length; i++)
         mean += dist[i] * values[i];
      for (int i = 0; i < dist.length; i++)
         var += dist[i] * (values[i] - mean) * (values[i] - mean);
      return new double[] { mean, Math.sqrt(var) };
   }
} // class NativeJoint
