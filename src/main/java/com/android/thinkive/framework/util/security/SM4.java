package com.android.thinkive.framework.util.security;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * SM4 block cipher (GB/T 32907) in ECB and CBC mode with PKCS#7 padding when ctx.isPadding; the
 * block transform is Bouncy Castle's SM4Engine. ctx.mode 1 encrypts, 0 decrypts; ctx.sk keeps the
 * 16 key bytes.
 */
public class SM4 {

    private static final int BLOCK = 16;

    public void sm4_setkey_enc(SM4_Context ctx, byte[] key) {
        setKey(ctx, key, 1);
    }

    public void sm4_setkey_dec(SM4_Context ctx, byte[] key) {
        setKey(ctx, key, 0);
    }

    private static void setKey(SM4_Context ctx, byte[] key, int mode) {
        ctx.mode = mode;
        for (int i = 0; i < BLOCK; i++) {
            ctx.sk[i] = key[i] & 0xFF;
        }
    }

    private static SM4Engine engine(SM4_Context ctx) {
        byte[] key = new byte[BLOCK];
        for (int i = 0; i < BLOCK; i++) {
            key[i] = (byte) ctx.sk[i];
        }
        SM4Engine engine = new SM4Engine();
        engine.init(ctx.mode == 1, new KeyParameter(key));
        return engine;
    }

    public byte[] sm4_crypt_ecb(SM4_Context ctx, byte[] input, int offset) {
        return crypt(ctx, null, input, offset);
    }

    public byte[] sm4_crypt_cbc(SM4_Context ctx, byte[] iv, byte[] input, int offset) {
        return crypt(ctx, Arrays.copyOf(iv, BLOCK), input, offset);
    }

    private static byte[] crypt(SM4_Context ctx, byte[] iv, byte[] input, int offset) {
        byte[] data = Arrays.copyOfRange(input, offset, input.length);
        if (ctx.isPadding && ctx.mode == 1) {
            int pad = BLOCK - data.length % BLOCK;
            data = Arrays.copyOf(data, data.length + pad);
            Arrays.fill(data, data.length - pad, data.length, (byte) pad);
        }
        SM4Engine engine = engine(ctx);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] block = new byte[BLOCK];
        for (int i = 0; i + BLOCK <= data.length; i += BLOCK) {
            byte[] in = Arrays.copyOfRange(data, i, i + BLOCK);
            if (iv != null && ctx.mode == 1) {
                xor(in, iv);
            }
            engine.processBlock(in, 0, block, 0);
            if (iv != null && ctx.mode == 1) {
                iv = block.clone();
            } else if (iv != null) {
                xor(block, iv);
                iv = Arrays.copyOfRange(data, i, i + BLOCK);
            }
            out.write(block, 0, BLOCK);
        }
        byte[] result = out.toByteArray();
        if (ctx.isPadding && ctx.mode == 0 && result.length > 0) {
            int pad = result[result.length - 1] & 0xFF;
            if (pad > 0 && pad <= BLOCK) {
                result = Arrays.copyOf(result, result.length - pad);
            }
        }
        return result;
    }

    private static void xor(byte[] target, byte[] with) {
        for (int i = 0; i < BLOCK; i++) {
            target[i] ^= with[i];
        }
    }
}
