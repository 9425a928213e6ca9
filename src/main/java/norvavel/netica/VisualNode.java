package norvavel.netica;

/**
 * The visual side of a Node, as Node.visual() returns it.
 */
public class VisualNode
{
   Node node;

   VisualNode(Node node)
   {
      this.node = node;
   }
} // class VisualNode
