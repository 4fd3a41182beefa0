package game.record;

import game.Game;
import game.actor.Mover;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps Game.lastLevel and the 16 best scores in a RecordStore, so they survive a restart. The
 * record holds lastLevel, then the scores, each as an int.
 */
public final class Stats {
    /**
     * The hero to continue with when a level starts in startup state 1; none is saved yet.
     */
    public static Mover savedHero;

    /**
     * Reads the record into Game; a store without the record leaves Game as it is.
     */
    public static void openRecord(String name, int recordId) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() >= recordId) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(recordId)));
                Game.lastLevel = in.readInt();
                for (int i = 0; i < Game.bestScores.length; i++) {
                    Game.bestScores[i] = in.readInt();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveRecord(String name, int recordId) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(Game.lastLevel);
            for (int i = 0; i < Game.bestScores.length; i++) {
                out.writeInt(Game.bestScores[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name, true);
            while (store.getNumRecords() < recordId) {
                store.addRecord(data, 0, data.length);
            }
            store.setRecord(recordId, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
