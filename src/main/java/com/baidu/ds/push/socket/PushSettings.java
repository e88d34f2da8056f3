/*
 * Queries a local push service over an Android local socket. Each query opens a fresh connection
 * to the address named by socketName, writes one text command, does a single read of at most 512
 * chars and closes the socket. queryVersion turns the reply into an int and queryPackageName
 * returns it as text. No connection is shared between calls.
 */
package com.baidu.ds.push.socket;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;


public final class PushSettings
{

    /**
     * Both queries read this at call time, so reassigning it redirects every later query.
     * LocalSocketAddress built from a name alone uses the abstract namespace.
     */
    public static String socketName = "com.baidu.bair.push.socket";

    public static int queryVersion()
    {
        // -1 is the result when connecting, writing or reading fails, or when the reply is not an
        // integer.
        int i = -1;
        String s = null;
        LocalSocket localsocket;
        try
        {
            localsocket = new LocalSocket();
            localsocket.connect(new LocalSocketAddress(socketName));
            OutputStreamWriter outputstreamwriter = new OutputStreamWriter(localsocket.getOutputStream());
            InputStreamReader inputstreamreader = new InputStreamReader(localsocket.getInputStream());
            outputstreamwriter.write("Version", 0, 7);
            outputstreamwriter.flush();
            char ac[] = new char[512];
            // This is a single read, so a reply longer than 512 chars or split across reads
            // arrives truncated. n is -1 if the peer closed without replying.
            int n = inputstreamreader.read(ac, 0, 512);
            String s1 = n < 0 ? null : String.valueOf(ac, 0, n);
            s = s1;
            localsocket.close();
        }
        catch(IOException e)
        {
            return i;
        }

        try {
            // A null reply also throws NumberFormatException, so "3" yields 3 while "abc" or no
            // reply leaves -1.
            i = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        
        return i;
    }
    
    public static String queryPackageName()
    {
        String s = null;
        LocalSocket localsocket;
        try
        {
            localsocket = new LocalSocket();
            localsocket.connect(new LocalSocketAddress(socketName));
            OutputStreamWriter outputstreamwriter = new OutputStreamWriter(localsocket.getOutputStream());
            InputStreamReader inputstreamreader = new InputStreamReader(localsocket.getInputStream());
            outputstreamwriter.write("PackageName");
            outputstreamwriter.flush();
            char ac[] = new char[512];
            int n = inputstreamreader.read(ac, 0, 512);
            String s1 = n < 0 ? null : String.valueOf(ac, 0, n);
            s = s1;
            // The service's literal text "null" means no package and is mapped to a Java null, the
            // same as an I/O failure.
            if ( "null".equals(s)){
            	s = null;	
            }
            localsocket.close();
            
        }
        catch(IOException e)
        {
            e.printStackTrace();
            s = null;
        }
        return s;
    }



}
