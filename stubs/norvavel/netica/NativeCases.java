/*
 * Part of the pure-Java stand-in for the native Netica engine (see NETICA.java):
 * casesets, case-file text, and learning tables from cases.
 */
package norvavel.netica;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.regex.Pattern;

/**
 * A caseset: cases, each a map from column (node) name to the text of its
 * value, with a weight and an id number (-1 for none): Object[] { values,
 * Double weight, Long id }.  Case files are text: a header line of names,
 * one case a line, fields split by the environment's delimiter, a missing
 * value written as its missing-data character, optional IDnum and NumCases
 * columns.
 */
class NativeCases
{
   ArrayList cases = new ArrayList();
   LinkedHashSet columns = new LinkedHashSet();

   static ArrayList parse(String text)
   {
      ArrayList cases = new ArrayList();
      if (text == null)
         return null;
      char d = NETICA.delimChar;
      String split = (d == ' ' || d == '\t') ? "[ \t]+" : "\\s*" + Pattern.quote("" + d) + "\\s*";
      String[] header = null;
      for (String line : text.split("\r?\n"))
      {
         if (line.trim().length() == 0 || line.trim().startsWith("//"))
            continue;
         String[] f = line.trim().split(split, -1);
         if (header == null)
         {
            header = f;
            continue;
         }
         LinkedHashMap values = new LinkedHashMap();
         double weight = 1;
         long id = -1;
         try
         {
            for (int i = 0; i < header.length && i < f.length; i++)
               if (header[i].equals("NumCases"))
                  weight = Double.parseDouble(f[i]);
               else if (header[i].equals("IDnum"))
                  id = Long.parseLong(f[i]);
               else if (f[i].length() > 0 && !f[i].equals("" + NETICA.missingChar))
                  values.put(header[i], f[i]);
         }
         catch (NumberFormatException e)
         {
            return (ArrayList) NETICA.fail(null, "Bad IDnum or NumCases in the case: " + line);
         }
         cases.add(new Object[] { values, Double.valueOf(weight), Long.valueOf(id) });
      }
      return cases;
   }

   void add(ArrayList more, double weight)
   {
      for (Object o : more)
      {
         Object[] c = (Object[]) o;
         columns.addAll(((LinkedHashMap) c[0]).keySet());
         cases.add(new Object[] { c[0], Double.valueOf(weight * ((Double) c[1]).doubleValue()), c[2] });
      }
   }

   String text()
   {
      boolean weighted = false, ids = false;
      for (Object o : cases)
      {
         weighted |= ((Double) ((Object[]) o)[1]).doubleValue() != 1;
         ids |= ((Long) ((Object[]) o)[2]).longValue() >= 0;
      }
      String d = "" + NETICA.delimChar;
      ArrayList header = new ArrayList();
      if (ids)
         header.add("IDnum");
      if (weighted)
         header.add("NumCases");
      header.addAll(columns);
      StringBuffer s = new StringBuffer(String.join(d, header)).append('\n');
      for (Object o : cases)
      {
         Object[] c = (Object[]) o;
         ArrayList fields = new ArrayList();
         if (ids)
            fields.add("" + c[2]);
         double w = ((Double) c[1]).doubleValue();
         if (weighted)
            fields.add((w == Math.rint(w)) ? "" + (long) w : "" + w);
         for (Object col : columns)
         {
            Object v = ((LinkedHashMap) c[0]).get(col);
            fields.add((v == null) ? "" + NETICA.missingChar : v);
         }
         s.append(String.join(d, fields)).append('\n');
      }
      return s.toString();
   }

   /** The state of a node that a value's text names: -2 when missing or
    * not a state, -1 when it is a number that is not a state.
    */
   static int state(NativeNode n, String v)
   {
      if (v == null)
         return -2;
      for (int i = 0; i < n.numStates(); i++)
         if (n.stateNames[i].equals(v))
            return i;
      if (v.matches("#\\d+") && Integer.parseInt(v.substring(1)) < n.numStates())
         return Integer.parseInt(v.substring(1));
      try
      {
         double x = Double.parseDouble(v);
         int s = n.stateOfValue(x);
         return (s >= 0) ? s : (n.numStates() == 0) ? -1 : -2;
      }
      catch (NumberFormatException e)
      {
         return -2;
      }
   }

   /** The states of a case for the nodes of a net; absent when missing. */
   static HashMap evidence(NativeNet net, LinkedHashMap values)
   {
      HashMap e = new HashMap();
      for (Object o : net.nodes)
      {
         int s = state((NativeNode) o, (String) values.get(((NativeNode) o).name));
         if (s >= 0)
            e.put(o, Integer.valueOf(s));
      }
      return e;
   }

   /** The evidence of each case, in order. */
   static ArrayList evidences(NativeNet net, ArrayList cases)
   {
      ArrayList all = new ArrayList();
      for (Object c : cases)
         all.add(evidence(net, (LinkedHashMap) ((Object[]) c)[0]));
      return all;
   }

   /** Counting learning: each case whose values of a node and all its
    * parents are present adds its weight times degree to that row's count;
    * a row's result merges its counts with its probabilities weighted by
    * its experience, which grows by the counts.
    */
   static void count(ArrayList nodes, ArrayList cases, double degree)
   {
      ArrayList evidences = evidences(((NativeNode) nodes.get(0)).net, cases);
      for (Object o : nodes)
      {
         NativeNode n = (NativeNode) o;
         if (n.numStates() == 0)
            continue;
         double[][] counts = new double[n.probs.length][n.numStates()];
         for (int c = 0; c < cases.size(); c++)
         {
            Object[] k = (Object[]) cases.get(c);
            HashMap e = (HashMap) evidences.get(c);
            int[] ps = new int[n.parents.size()];
            boolean present = e.containsKey(n);
            for (int j = 0; j < ps.length && present; j++)
            {
               Object s = e.get(n.parents.get(j));
               present = s != null || n.parent(j).numStates() == 0;
               ps[j] = (s == null) ? 0 : ((Integer) s).intValue();
            }
            if (present)
               counts[NativeNode.encode(ps, n.parents)][((Integer) e.get(n)).intValue()]
                  += degree * ((Double) k[1]).doubleValue();
         }
         merge(n, counts, n.probs, n.exper);
      }
   }

   /** Sets each row that has counts to its merge with the prior rows and
    * experience given.
    */
   static void merge(NativeNode n, double[][] counts, float[][] prior, double[] priorExper)
   {
      float[][] probs = new float[counts.length][];
      double[] exper = (double[]) priorExper.clone();
      for (int r = 0; r < counts.length; r++)
      {
         double total = 0;
         for (double c : counts[r])
            total += c;
         probs[r] = prior[r];
         if (total <= 0)
            continue;
         float[] old = (prior[r] == null) ? n.uniform() : prior[r];
         probs[r] = new float[old.length];
         for (int i = 0; i < old.length; i++)
            probs[r][i] = (float) ((priorExper[r] * old[i] + counts[r][i]) / (priorExper[r] + total));
         exper[r] = priorExper[r] + total;
      }
      n.probs = probs;
      n.exper = exper;
   }

   /** EM learning (also the stand-in's gradient descent, which reaches the
    * same maximum-likelihood tables by this iteration): expected counts
    * from the present tables given each case's values, repeated until the
    * log-likelihood of the cases gains less than the tolerance or the
    * iterations run out.
    */
   static void expectationMaximization(ArrayList nodes, ArrayList cases, double degree, int maxIters,
      double tol)
   {
      NativeNet net = ((NativeNode) nodes.get(0)).net;
      int count = nodes.size();
      float[][][] prior = new float[count][][];
      double[][] priorExper = new double[count][];
      for (int i = 0; i < count; i++)
      {
         prior[i] = (float[][]) NativeNode.dup(((NativeNode) nodes.get(i)).probs);
         priorExper[i] = (double[]) ((NativeNode) nodes.get(i)).exper.clone();
      }
      ArrayList evidences = evidences(net, cases);
      double last = Double.NEGATIVE_INFINITY;
      for (int iter = 0; iter < maxIters; iter++)
      {
         double[][][] counts = new double[count][][];
         for (int i = 0; i < count; i++)
         {
            NativeNode n = (NativeNode) nodes.get(i);
            counts[i] = new double[n.probs.length][n.numStates()];
         }
         double logLikelihood = 0;
         for (int c = 0; c < cases.size(); c++)
         {
            double w = degree * ((Double) ((Object[]) cases.get(c))[1]).doubleValue();
            NativeJoint j = new NativeJoint(net, (HashMap) evidences.get(c));
            if (j.total <= 0)
               continue;
            logLikelihood += w * Math.log(j.total);
            for (int i = 0; i < count; i++)
            {
               int at = j.index((NativeNode) nodes.get(i));
               for (int x = 0; x < j.p.length && at >= 0; x++)
                  if (j.p[x] > 0)
                     counts[i][NETICA.rowIn(j, x, (NativeNode) nodes.get(i))][j.state(x, at)] += w * j.p[x] / j.total;
            }
         }
         if (logLikelihood - last < tol)
            break;
         last = logLikelihood;
         for (int i = 0; i < count; i++)
            merge((NativeNode) nodes.get(i), counts[i], prior[i], priorExper[i]);
      }
   }
} // class NativeCases
