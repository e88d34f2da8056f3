/*
 * Shared setup for the card tests: it starts the app and the service framework against the
 * BairTestEnv server, and publishes generated PNG images on that server. startFramework waits
 * until the server has recorded a service, so the framework's kernel start happens inside the
 * calling test.
 */
package com.baidu.brain;

import com.baidu.bair.BairTestEnv;
import com.baidu.bair.server.BairStubServer;
import com.baidu.dusecurity.AppStart;


import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * The app's start (AppStart, with the service framework's stand-in server) that the card jobs need,
 * and card images put on that server.
 */
final class BrainTestSupport {
    /**
     * Returns BairTestEnv.server, the server AppStart talks to. The wait's result is not checked:
     * after 20000 ms with no recorded service, the method returns anyway.
     */
    static BairStubServer startFramework() throws Exception {
        AppStart.start();
        final BairStubServer server = BairTestEnv.server;
        // the framework's kernel starts with its first request: let that happen in this test
        BairTestEnv.waitFor(20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.services().isEmpty();
            }
        });
        return server;
    }

    /** Serves a solid PNG of the given size as /files/name; returns its URL. */
    static String putImage(BairStubServer server, String name, int width, int height) throws Exception {
        // The image is filled with a single colour; tests tell images apart only by their width
        // and height.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(0x1E88E5));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes the PNG into memory; the server then serves exactly these bytes at baseUrl +
        // "/files/" + name.
        ImageIO.write(image, "png", out);
        server.putFile(name, out.toByteArray());
        return server.baseUrl() + "/files/" + name;
    }
}
