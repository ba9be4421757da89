package nfc.reader;

import android.nfc.Tag;

/** A probe that tells the type of the last discovered tag. */
public abstract class AbstractTagHandler implements TagListener {
    public Tag tag;

    @Override
    public abstract DetectResult detect(ConnectionHolder holder);

    @Override
    public void onError(RuntimeException error) {
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        this.tag = tag;
    }
}
