package app.codec;

import crypto.Params;

/** Parameters created by CryptoFactory. */
public class RandomParams implements Params {
}
