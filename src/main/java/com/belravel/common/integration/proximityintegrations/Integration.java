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
    protected void addMessageToFile(Message message, Context context, String fileName, boolean overwrite) {
        ArrayList<Message> messages = overwrite ? new ArrayList<>() : readMessagesFromFile(context, fileName);
        messages.add(message);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), fileName)))) {
            out.writeObject(messages);
        } catch (Exception e) {
            Log.e(name, "Could not write " + fileName, e);
        }
    }

    /**
     * The messages kept in the app's file fileName, oldest first; none when there is no file.
     */
    @SuppressWarnings("unchecked")
    protected static ArrayList<Message> readMessagesFromFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (ArrayList<Message>) in.readObject();
            } catch (Exception e) {
                Log.e("Integration", "Could not read " + fileName, e);
            }
        }
        return new ArrayList<>();
    }
}
