/*
 * Checks that a net survives writing and reading through files, byte streams, passwords and Java
 * serialization. It also checks that findings and cases move through case files, a Caseset and an
 * in-memory H2 database. open() adds a title, a nodeset, a comment and user fields to the
 * Sprinkler net, and assertSameNet checks that each survives the round trip.
 */
package norvavel.netica;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilesTest extends EnvironFixture
{
   Net net;
   @TempDir
   Path dir;

   @BeforeEach
   void open() throws NeticaException
   {
      net = Sprinkler.build(env);
      net.setTitle("Garden");
      net.user().setString("season", "spring");
      net.getNode("Rain").addToNodeset("Weather");
      net.getNode("Rain").setComment("from the sky");
      net.getNode("Rain").user().setString("unit", "mm");
   }

   static void assertSameNet(Net a, Net b) throws NeticaException
   {
      assertEquals(a.getTitle(), b.getTitle());
      assertEquals(a.getNodes().size(), b.getNodes().size());
      assertEquals("spring", b.user().getString("season"));
      assertEquals("Weather Rain", b.getAllNodesets(true));
      assertEquals("from the sky", b.getNode("Rain").getComment());
      assertEquals("mm", b.getNode("Rain").user().getString("unit"));
      assertArrayEquals(a.getNode("WetGrass").getCPTable(null), b.getNode("WetGrass").getCPTable(null));
      // Compiling the read net and entering a finding checks its tables and not just its
      // structure.
      b.compile();
      b.getNode("WetGrass").enterFinding("yes");
      assertEquals(0.7079, b.getNode("Rain").getBelief("yes"), 1e-4);
   }

   @Test
   void netsGoToFilesAndStreamsAndBack() throws Exception
   {
      String file = dir.resolve("garden.neta").toString();
      Streamer out = new Streamer(file, env);
      net.write(out);
      out.finalize();
      // Writing to a file gives the net that file name, a net read from the file takes the name
      // too, and a net read from bytes has none.
      assertEquals(file, net.getFileName());
      Net fromFile = new Net(new Streamer(file, env));
      assertEquals(file, fromFile.getFileName());
      assertSameNet(net, fromFile);

      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      Streamer memory = new Streamer(bytes, "garden", env);
      net.write(memory);
      // The stream is flushed so that all of the net is in the bytes before they are read back.
      memory.flush();
      Net fromBytes = new Net(new Streamer(new ByteArrayInputStream(bytes.toByteArray()), "garden", env));
      assertNull(fromBytes.getFileName());
      assertSameNet(net, fromBytes);
   }

   @Test
   void passwordsGuardNets() throws Exception
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      Streamer out = new Streamer(bytes, "secret", env);
      out.setPassword("open sesame");
      net.write(out);
      // ISO-8859-1 maps each byte to one char, so the search sees the raw bytes; with a password
      // set, the node name must not appear in plain form.
      assertFalse(new String(bytes.toByteArray(), "ISO-8859-1").contains("WetGrass"));
      Streamer in = new Streamer(new ByteArrayInputStream(bytes.toByteArray()), "secret", env);
      in.setPassword("open sesame");
      assertSameNet(net, new Net(in));
      Streamer wrong = new Streamer(new ByteArrayInputStream(bytes.toByteArray()), "secret", env);
      wrong.setPassword("guess");
      // Reading with a wrong password, or with none, fails.
      assertThrows(NeticaException.class, () -> new Net(wrong));
      Streamer none = new Streamer(new ByteArrayInputStream(bytes.toByteArray()), "secret", env);
      assertThrows(NeticaException.class, () -> new Net(none));
   }

   @Test
   void netsSerializeThroughObjectStreams() throws Exception
   {
      File file = dir.resolve("nets.ser").toFile();
      ObjectOutputStream out = new ObjectOutputStream(new java.io.FileOutputStream(file));
      out.writeObject(net);
      // A string written after the net checks that reading the net consumes only its own bytes.
      out.writeObject("after");
      out.close();
      ObjectInputStream in = new ObjectInputStream(new java.io.FileInputStream(file));
      Net back = (Net) in.readObject();
      assertEquals("after", in.readObject());
      in.close();
      // The read net must not carry this user field, and it must be registered among the Environ's
      // nets.
      assertNull(back.user().getString("netConstructorClass4353115"));
      assertSameNet(net, back);
      assertTrue(Net.getAllNets(env).contains(back));
   }

   @Test
   void findingsGoToCaseFilesAndBack() throws Exception
   {
      String file = dir.resolve("cases.cas").toString();
      Streamer cases = new Streamer(file, env);
      NodeList nodes = Sprinkler.list(net, "Rain", "WetGrass");
      net.getNode("Rain").enterFinding("yes");
      // writeFindings returns the position of each case written, 0, 1 and 2, and records its ID
      // and frequency. Rain's finding stays for the second case, and the third case has only
      // WetGrass.
      assertEquals(0, net.writeFindings(cases, nodes, 7, 1));
      net.getNode("WetGrass").enterFinding("no");
      assertEquals(1, net.writeFindings(cases, nodes, 8, 2));
      net.retractFindings();
      net.getNode("WetGrass").enterFinding("yes");
      assertEquals(2, net.writeFindings(cases, nodes, 9, 1));
      // The header names the ID and frequency columns, then the nodes.
      assertEquals("IDnum\tNumCases\tRain\tWetGrass", Files.readAllLines(new File(file).toPath()).get(0));

      // Reading starts at FIRST_CASE and then asks for NEXT_CASE; readFindings replaces posn with
      // the position it read, or with NO_MORE_CASES past the last case.
      long[] posn = { Net.FIRST_CASE };
      long[] id = new long[1];
      double[] freq = new double[1];
      String[][] expected = { { "yes", null }, { "yes", "no" }, { null, "yes" } };
      for (int c = 0; c < 3; c++)
      {
         net.readFindings(posn, cases, nodes, id, freq);
         assertEquals(c, posn[0]);
         assertEquals(7 + c, id[0]);
         assertEquals((c == 1) ? 2 : 1, freq[0]);
         for (int k = 0; k < 2; k++)
         {
            int f = ((Node) nodes.get(k)).getFinding();
            // A negative finding means that no state was read for that node, and the test compares
            // it as null.
            assertEquals(expected[c][k], (f < 0) ? null : ((Node) nodes.get(k)).state(f).getName());
         }
         posn[0] = Net.NEXT_CASE;
      }
      net.readFindings(posn, cases, nodes, id, freq);
      assertEquals(Net.NO_MORE_CASES, posn[0]);
   }

   @Test
   void casesetsGatherCasesFromFilesAndDatabases() throws Exception
   {
      Path file = dir.resolve("in.cas");
      // In case files, * marks a missing value, and the database NULL is written out the same way.
      Files.write(file, "Rain\tWetGrass\nyes\tyes\nno\t*\n".getBytes());
      Caseset cs = new Caseset("cases", env);
      cs.addCases(new Streamer(file.toString(), env), 1, null);
      // DB_CLOSE_DELAY=-1 keeps the in-memory database named garden alive between connections, so
      // the DatabaseManager's own connection sees the table.
      try (Connection c = DriverManager.getConnection("jdbc:h2:mem:garden;DB_CLOSE_DELAY=-1"))
      {
         c.createStatement().execute("CREATE TABLE obs (Rain VARCHAR(5), WetGrass VARCHAR(5), Seen INT)");
         c.createStatement().execute("INSERT INTO obs VALUES ('no', 'yes', 1), ('yes', NULL, 2), ('no', 'no', 3)");
         DatabaseManager db = new DatabaseManager("jdbc:h2:mem:garden", null, env);
         // The condition Seen < 3 selects the first two rows, so the Caseset gains no/yes and
         // yes/missing after the two cases from the file.
         cs.addCases(db, 1, Sprinkler.list(net, "Rain", "WetGrass"), null, "obs", "Seen < 3", null);
         db.finalize();
      }
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      cs.writeCases(new Streamer(bytes, "out", env), null);
      assertEquals("Rain\tWetGrass\nyes\tyes\nno\t*\nno\tyes\nyes\t*\n", bytes.toString());
      cs.finalize();
      // A connection string that no driver accepts is refused when the DatabaseManager is made.
      assertThrows(NeticaException.class, () -> new DatabaseManager("jdbc:none:nowhere", null, env));
   }
}
