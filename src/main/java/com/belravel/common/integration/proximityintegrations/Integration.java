package com.belravel.common.integration.proximityintegrations;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * A proximity integration (beacons and the like), set up with its parameters P and switched on
 * and off as the user allows.
 */
public abstract class Integration<P> {

    private final String name;

    public Integration(String name) {
        this.name = name;
    }

    public abstract void init(P params);

    public abstract void enable();

    public abstract void disable();

    /**
     * Appends the message to the list kept in the app's file fileName, or starts the list anew
     * when overwrite is true.
     */
    @SuppressWarnings("unchecked")
    protected void addMessageToFile(Message message, Context context, String fileName, boolean overwrite) {
        File file = new File(context.getFilesDir(), fileName);
        ArrayList<Message> messages = new ArrayList<>();
        if (!overwrite && file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                messages = (ArrayList<Message>) in.readObject();
            } catch (Exception e) {
                Log.e(name, "Could not read " + fileName, e);
            }
        }
        messages.add(message);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(messages);
        } catch (Exception e) {
            Log.e(name, "Could not write " + fileName, e);
        }
    }
}
