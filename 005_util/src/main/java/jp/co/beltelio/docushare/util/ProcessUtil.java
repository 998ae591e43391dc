/*
 * Runs external commands through Runtime.exec and copies their stdout and stderr into caller
 * streams on daemon pump threads. execute starts the process and a monitor thread that blocks in
 * waitFor, while the caller waits on that monitor for up to the timeout. An unset exit value makes
 * execute destroy the process, and the pump threads are joined before it returns.
 * getProcEnvironment uses the same execute path to run a platform-chosen listing command once,
 * parses its NAME=value output into a map and keeps that map in a static field for later calls.
 */
package jp.co.beltelio.docushare.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides utilities related to process.
 */
public class ProcessUtil {

   /**
    * Cached result of getProcEnvironment; null until the first call, guarded by the class lock of
    * that synchronized method.
    */
   private static Map procEnvironment = null;

   /**
    * Returns environment variable for child process.
    * @return returns environment variable which is Map.
    */
   public static synchronized Map getProcEnvironment() {
      if (procEnvironment != null) {
         return procEnvironment;
      }
      // The map is stored before the command runs, so if execute throws, this call and every later
      // one return the empty or partly filled map instead of running the command again.
      procEnvironment = new HashMap();

      try {
         ByteArrayOutputStream bout = new ByteArrayOutputStream();
         // Only stdout is captured; stderr is not read, and a timeout of 0 makes execute wait
         // without limit.
         execute(getProcEnvCommand(), null, null, bout, null, 0L);
         String result = bout.toString();

         BufferedReader in = new BufferedReader(new StringReader(result));
         String var = null;
         String s;
         String lineSep = System.getProperty("line.separator");
         while ((s = in.readLine()) != null) {
            // A line without '=' continues the previous value, joined with the line separator;
            // e.g. lines A=1, x, B=2 give A -> "1"+sep+"x" and B -> "2". Continuation lines seen
            // before any NAME=value line never contain '=' and are dropped.
            if (s.indexOf('=') == -1) {
               if (var == null) {
                  var = lineSep + s;
               } else {
                  var = var + lineSep + s;
               }
            } else {
               if (var != null) {
                  // The key ends at the first '=', so a value may itself contain '='.
                  int i = var.indexOf('=');
                  if (i >= 0) {
                     procEnvironment.put(var.substring(0, i), var.substring(i+1));
                  }
               }
               var = s;
            }
         }
            
         // Stores the last variable, which no following NAME=value line flushed.
         if (var != null) {
            int i = var.indexOf('=');
            if (i >= 0) {
               procEnvironment.put(var.substring(0, i), var.substring(i+1));
            }
         }

      } catch (IOException e) {
         e.printStackTrace();
      }
      return procEnvironment;
   }
   
   private static String[] getProcEnvCommand() {
      String[] cmd;
      // Lower-cased so the substring checks below ignore case; "indows" then matches "windows".
      String osname = System.getProperty("os.name").toLowerCase();
      
      if (osname.indexOf("mac os") >= 0) {
         try {
            String version = System.getProperty("os.version");
            // The major version is the text before the first '.', e.g. "10.15" gives 10.
            int majorVersion = Integer.parseInt(version.substring(0, version.indexOf('.')));
            if (majorVersion >= 10) {
               cmd = new String[] {"/usr/bin/env"};
               return cmd;
            }
         } catch (NumberFormatException e) {
         }
         // Earlier Mac versions, or a major version that does not parse, yield a null command.
         cmd = null;
      } else if (osname.indexOf("os/2") >= 0) {
         cmd = new String[] {"cmd", "/c", "set"};
      } else if (osname.indexOf("indows") >= 0) {
         // Windows 95, 98 and ME use command.com; every other Windows name uses cmd.
         if ((osname.indexOf("95") >= 0) || (osname.indexOf("98") >= 0) ||
             (osname.indexOf("me") >= 0)) {
            cmd = new String[] {"command.com", "/c", "set"};
         } else if ((osname.indexOf("nt") >= 0) || (osname.indexOf("2000") >= 0) ||
                    (osname.indexOf("xp") >= 0)) {
            cmd = new String[] {"cmd", "/c", "set"};
         } else {  // OTHER WINDOWS
            cmd = new String[] {"cmd", "/c", "set"};
         }
      } else {
         cmd = new String[] {"/usr/bin/env"};
      }
      return cmd;
   }

   /**
    * Starts pump threads that copy the process's stdout and stderr into the given streams, and
    * returns without waiting; a null stream leaves that output unread.
    */
   public static void redirectProcessIO(
      final Process process, final OutputStream redirectInput, final OutputStream redirectError) {
       if (process == null) {
           throw new NullPointerException();
       }
       if (redirectInput != null) {
           PumpThread inputThread = new PumpThread(process.getInputStream(), redirectInput);
           inputThread.start();
       }
       if (redirectError != null) {
           PumpThread errorThread = new PumpThread(process.getErrorStream(), redirectError);
           errorThread.start();
       }
   }

   /**
    * Daemon thread that copies one input stream into one output stream in 128-byte chunks until
    * read signals end of stream or fails, then flushes but does not close the output.
    */
   public static class PumpThread extends Thread {
      private static final int sleepMills = 5;
      private static final int bufferSize = 128;
      private final InputStream in;
      private final OutputStream out;

      private PumpThread(final InputStream in, final OutputStream out) {
        super("PumpThread");
        setDaemon(true);
        this.in = in;
        this.out = out;
      }

      public void run() {
         byte[] buffer = new byte[bufferSize];
         int read;

         try {
            while ((read = in.read(buffer)) > 0) {
               out.write(buffer, 0, read);
               try {
                  // Pauses 5 ms after each chunk; an interrupt during the pause is swallowed and
                  // copying continues.
                  Thread.sleep(sleepMills);
               } catch (InterruptedException e) {
               }
            }
         } catch (IOException ignore) {
         } finally {
            try {
              out.flush();
            } catch (IOException ignore) {
            }
         }
      }
   }
   
   /**
    * Executes a process and return its exit value. If
    * error occurs null is returned.
    *
    * @exception IOException Can't execute requested process.
    */
   public static Integer execute(final String[] cmdarray,
                                 final String[] envp,
                                 final File dir,
                                 final long timeout) throws IOException {
      // Defaults to echoing the child's output onto this JVM's standard streams.
      OutputStream redirectInput = System.out;
      OutputStream redirectError = System.err;
      return execute(cmdarray, envp, dir, redirectInput, redirectError, timeout);      
   }
   
   /**
    * Returns the exit value, or null when the process did not finish within timeout ms (0 means no
    * limit) or waitFor failed; in that case the process is destroyed.
    */
   public static Integer execute(final String[] cmdarray,
                                 final String[] envp,
                                 final File dir,
                                 final OutputStream redirectInput,
                                 final OutputStream redirectError,
                                 final long timeout) throws IOException {
      Process process = Runtime.getRuntime().exec(cmdarray, envp, dir);

      PumpThread inputThread = null, errorThread = null;
      if (redirectInput != null) {
         inputThread = new PumpThread(process.getInputStream(), redirectInput);
         inputThread.start();
      }
      if (redirectError != null) {
         errorThread = new PumpThread(process.getErrorStream(), redirectError);
         errorThread.start();
      }
    
      ProcessMonitor monitor = new ProcessMonitor(process);
      Thread t = new Thread(monitor);
      try {
         // Starting the monitor while holding its lock means its notify in run cannot fire until
         // this thread is already inside wait, so a process that exits quickly is not missed.
         synchronized(monitor) {
            t.start();
            monitor.wait(timeout);
         }
      } catch (InterruptedException ignore) {
         // Restores the interrupt flag so callers can still see it.
         Thread.currentThread().interrupt();
      }
    
      // A live monitor means the wait timed out; interrupting it makes waitFor throw, so the
      // monitor leaves exitValue null.
      if (t.isAlive()) {
         t.interrupt();
      }
      Integer exitValue = monitor.getExitValue();
      if (exitValue == null) {
         process.destroy();
      }
      // Joining lets the pumps copy all remaining output before the caller uses the redirect
      // streams.
      if (inputThread != null) {
         try {
            inputThread.join();
         } catch (InterruptedException ignore) {
         }
      }
      if (errorThread != null) {
         try {
            errorThread.join();
         } catch (InterruptedException ignore) {
         }
      }
      return exitValue;
   }
   
   /**
    * Monitors Process lifecycle.
    */
   private static class ProcessMonitor implements Runnable {
      private final Process process;
      private Integer exitValue;

      private ProcessMonitor(final Process process) {
         this.process = process;
         exitValue = null;
      }

      /**
       * Returns the exit value or null if the process has not ended normally.
       */
      private synchronized Integer getExitValue() {
         return exitValue;
      }
    
      /**
       * Records the exit value, or null on any exception from waitFor such as an interrupt, and
       * always notifies under the lock so the waiting execute call wakes and getExitValue sees the
       * written value.
       */
      public void run() {
         Integer value = null;
         try {
            int ev = process.waitFor();
            value = new Integer(ev);
         } catch (Exception ignore) {
         } finally {
            synchronized(this) {
               exitValue = value;
               this.notify();
            }
         }
      }
   }
}
