/*
 * Part of the pure-Java stand-in for the native Netica engine (see NETICA.java):
 * node equations, evaluated with the served expression package Apache Commons JEXL.
 */
package norvavel.netica;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;

/**
 * An equation "Name (Parent1, Parent2) = expression" fills a function table
 * (of states for a discrete node, of reals for a utility or continuous
 * node); "P (Name | Parent1, Parent2) = expression" fills a probability
 * table, each row normalised.  Each parent is bound to its value (its
 * level, else its state index), the node itself too in the P form, the
 * state names of the node and its parents to their indexes, and
 * java.lang.Math's functions are callable by name.
 */
class NativeEquation
{
   static final Pattern PROB = Pattern.compile("\\s*P\\s*\\(\\s*(\\w+)\\s*(?:\\|([^)]*))?\\)\\s*=(.+)", Pattern.DOTALL);
   static final Pattern FUNCTION = Pattern.compile("\\s*(\\w+)\\s*(?:\\(([^)]*)\\))?\\s*=(.+)", Pattern.DOTALL);
   static JexlEngine engine;

   static boolean wellFormed(String equation)
   {
      return PROB.matcher(equation).matches() || FUNCTION.matcher(equation).matches();
   }

   static double value(NativeNode n, int state)
   {
      double[] v = n.stateValues();
      return (v == null) ? state : v[state];
   }

   static double number(Object result)
   {
      if (result instanceof Boolean)
         return ((Boolean) result).booleanValue() ? 1 : 0;
      if (result instanceof Number)
         return ((Number) result).doubleValue();
      throw new JexlException(null, "the equation gives " + result + ", not a number");
   }

   /** Fills the node's table from its equation; false after an error. */
   static boolean toTable(NativeNode n)
   {
      Matcher m = PROB.matcher(n.equation);
      boolean prob = m.matches() && m.group(1).equals(n.name);
      if (!prob)
         m = FUNCTION.matcher(n.equation);
      if (!prob && !(m.matches() && m.group(1).equals(n.name)))
         return NETICA.fail(null, "Malformed equation for node " + n.name + ": " + n.equation) != null;
      if (prob && n.numStates() == 0)
         return NETICA.fail(null, "Node " + n.name + " has no states for a probability equation") != null;
      ArrayList names = new ArrayList();
      for (String p : (m.group(2) == null) ? new String[0] : m.group(2).split(","))
         if (p.trim().length() > 0)
            names.add(p.trim());
      for (Object p : names)
      {
         boolean found = false;
         for (Object q : n.parents)
            found |= ((NativeNode) q).name.equals(p);
         if (!found)
            return NETICA.fail(null, "The equation of node " + n.name + " names " + p + ", not a parent") != null;
      }
      boolean states = n.numStates() > 0 && !n.continuous && n.kind != 4;
      try
      {
         if (engine == null)
         {
            HashMap functions = new HashMap();
            functions.put(null, Math.class);
            engine = new JexlBuilder().namespaces(functions).strict(true).silent(false).create();
         }
         JexlExpression e = engine.createExpression(m.group(3).trim());
         float[][] probs = new float[n.probs.length][];
         double[] real = new double[n.probs.length];
         for (int r = 0; r < probs.length; r++)
         {
            int[] s = NativeNode.decode(r, n.parents);
            MapContext c = new MapContext();
            for (int i = 0; i < n.numStates(); i++)
               c.set(n.stateNames[i], Integer.valueOf(i));
            for (int k = 0; k < s.length; k++)
               for (int i = 0; i < n.parent(k).numStates(); i++)
                  c.set(n.parent(k).stateNames[i], Integer.valueOf(i));
            for (int k = 0; k < s.length; k++)
               c.set(n.parent(k).name, Double.valueOf(value(n.parent(k), s[k])));
            if (prob)
            {
               probs[r] = new float[n.numStates()];
               double sum = 0;
               for (int i = 0; i < n.numStates(); i++)
               {
                  c.set(n.name, Double.valueOf(value(n, i)));
                  sum += probs[r][i] = (float) number(e.evaluate(c));
               }
               for (int i = 0; i < n.numStates(); i++)
                  probs[r][i] /= sum;
               if (!(sum > 0))
                  return NETICA.fail(null, "The equation of node " + n.name + " gives no probability in a row") != null;
            }
            else if (states)
            {
               double v = number(e.evaluate(c));
               int state = (n.levels != null) ? n.stateOfValue(v) : (int) Math.round(v);
               if (state < 0 || state >= n.numStates())
                  return NETICA.fail(null, "The equation of node " + n.name + " gives " + v + ", not a state") != null;
               probs[r] = new float[n.numStates()];
               probs[r][state] = 1;
            }
            else
               real[r] = number(e.evaluate(c));
         }
         n.net.change();
         if (prob || states)
            n.probs = probs;
         else
            n.real = real;
         return true;
      }
      catch (JexlException ex)
      {
         return NETICA.fail(null, "Can't evaluate the equation of node " + n.name + ": " + ex.getMessage()) != null;
      }
   }
} // class NativeEquation
