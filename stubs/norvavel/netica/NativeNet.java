/*
 * Part of the pure-Java stand-in for the native Netica engine (see NETICA.java):
 * a net, with its nodes, nodesets, user fields and undo history.
 */
package norvavel.netica;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * A net of the stand-in.  Its nodes are kept in the order made.
 */
class NativeNet implements Serializable
{
   transient long id;
   transient Object javaObj;
   transient LinkedHashMap listeners;
   transient boolean compiled, stale;
   transient NativeJoint cache;
   transient ArrayList undos, redos;
   transient int maxUndos;
   transient long randGen;

   String name, title = "", comment = "", icon = "", fileName = "";
   int autoUpdate = Net.BELIEF_UPDATE;
   ArrayList nodes = new ArrayList();
   LinkedHashMap nodesets = new LinkedHashMap();
   LinkedHashMap user = new LinkedHashMap();
   LinkedHashMap caching = new LinkedHashMap();
   ArrayList elimOrder;

   NativeNet(String name)
   {
      this.name = name;
   }

   NativeNode node(String name)
   {
      for (Object o : nodes)
         if (((NativeNode) o).name.equals(name))
            return (NativeNode) o;
      return null;
   }

   NativeNode node(int i)
   {
      return (NativeNode) nodes.get(i);
   }

   /** Called before each change: keeps the state for undo while undos are
    * kept, and drops the cached joint.
    */
   void change()
   {
      cache = null;
      if (maxUndos <= 0)
         return;
      undos.add(snapshot());
      if (undos.size() > maxUndos)
         undos.remove(0);
      redos.clear();
   }

   /** A change of the structure, which also uncompiles. */
   void restructure()
   {
      change();
      compiled = false;
   }

   /** A change of findings: beliefs are stale until read, unless they
    * are always updated.
    */
   void findingsChange()
   {
      change();
      stale = (autoUpdate & Net.BELIEF_UPDATE) == 0;
   }

   Object[] snapshot()
   {
      NativeNet copy = new NativeNet(name);
      NativeNode.copyFields(this, copy);
      ArrayList copies = new ArrayList();
      for (Object o : nodes)
      {
         NativeNode c = new NativeNode(copy, "", 0);
         NativeNode.copyFields(o, c);
         copies.add(c);
      }
      return new Object[] { copy, new ArrayList(nodes), copies };
   }

   /** Brings back a snapshot; nodes that it holds keep their handles. */
   void restore(Object[] s)
   {
      ArrayList live = (ArrayList) s[1], copies = (ArrayList) s[2];
      HashSet kept = new HashSet(live);
      for (Object o : new ArrayList(nodes))
         if (!kept.contains(o))
            NETICA.dropNode((NativeNode) o);
      NativeNode.copyFields(s[0], this);
      for (int i = 0; i < live.size(); i++)
      {
         NativeNode n = (NativeNode) live.get(i);
         NativeNode.copyFields(copies.get(i), n);
         n.net = this;
         if (NETICA.handles.get(Long.valueOf(n.id)) != n)
         {
            n.javaObj = null;
            n.listeners = null;
            n.id = NETICA.register(n);
         }
      }
      cache = null;
   }

   /** Undoes (undo true) or redoes the last change; false when none. */
   boolean step(boolean undo)
   {
      ArrayList from = undo ? undos : redos, to = undo ? redos : undos;
      if (from == null || from.isEmpty())
         return false;
      to.add(snapshot());
      restore((Object[]) from.remove(from.size() - 1));
      return true;
   }

   /** A name for a new node: the name itself, or it with a number
    * appended when the net already has a node of that name.
    */
   String freeName(String base)
   {
      String n = base;
      for (int i = 1; node(n) != null; i++)
      {
         String suffix = "" + i;
         n = base.substring(0, Math.min(base.length(), General.NAME_MAX - suffix.length())) + suffix;
      }
      return n;
   }

   /** Reverses the link from a to b keeping the joint distribution: b gains
    * a's parents, a gains b's, and both tables follow from Bayes' rule.
    */
   void reverse(NativeNode a, NativeNode b)
   {
      ArrayList u = new ArrayList();
      for (Object p : b.parents)
         if (p != a && !u.contains(p))
            u.add(p);
      for (Object p : a.parents)
         if (!u.contains(p))
            u.add(p);
      int na = a.numStates(), nb = b.numStates(), rows = NativeNode.rows(u);
      float[][] pb = new float[rows][], pa = new float[rows * nb][];
      for (int r = 0; r < rows; r++)
      {
         int[] s = NativeNode.decode(r, u);
         float[] ra = a.row(rowOf(a, u, s, null, 0));
         double[][] j = new double[na][nb];
         pb[r] = new float[nb];
         for (int i = 0; i < na; i++)
         {
            float[] rb = b.row(rowOf(b, u, s, a, i));
            for (int k = 0; k < nb; k++)
            {
               j[i][k] = ra[i] * rb[k];
               pb[r][k] += j[i][k];
            }
         }
         for (int k = 0; k < nb; k++)
         {
            pa[r * nb + k] = new float[na];
            for (int i = 0; i < na; i++)
               pa[r * nb + k][i] = (pb[r][k] > 0) ? (float) (j[i][k] / pb[r][k]) : 1f / na;
         }
      }
      ArrayList ua = new ArrayList(u);
      ua.add(b);
      relink(b, u, pb);
      relink(a, ua, pa);
   }

   /** The row of n's table when the nodes of u have states s and x has
    * state xs.
    */
   static int rowOf(NativeNode n, ArrayList u, int[] s, NativeNode x, int xs)
   {
      int[] ps = new int[n.parents.size()];
      for (int k = 0; k < ps.length; k++)
         ps[k] = (n.parents.get(k) == x) ? xs : s[u.indexOf(n.parents.get(k))];
      return NativeNode.encode(ps, n.parents);
   }

   static void relink(NativeNode n, ArrayList parents, float[][] probs)
   {
      while (!n.parents.isEmpty())
         n.removeInput(0);
      for (Object p : parents)
         n.addInput((NativeNode) p, "", 0, "");
      n.clearTables();
      n.probs = probs;
   }

   /** Copies the nodes into this net and returns the copies.  Links among
    * the nodes are kept; a link from a parent not copied is kept when the
    * copy stays in the same net, else it is removed and its rows merged.
    */
   ArrayList copyNodes(ArrayList from)
   {
      ArrayList copies = new ArrayList();
      for (Object o : from)
      {
         NativeNode n = (NativeNode) o;
         NativeNode c = n.copyInto(this, freeName(n.name));
         c.id = NETICA.register(c);
         nodes.add(c);
         copies.add(c);
      }
      for (Object o : copies)
      {
         NativeNode c = (NativeNode) o;
         boolean[] drop = new boolean[c.parents.size()];
         for (int k = 0; k < drop.length; k++)
         {
            int i = from.indexOf(c.parents.get(k));
            if (i >= 0)
               c.parents.set(k, copies.get(i));
            else
               drop[k] = c.parent(k).net != this;
         }
         c.dropInputs(drop);
      }
      return copies;
   }
} // class NativeNet
