# AES-128 in CFB mode (full-block feedback, no padding), standard library only: the cipher of the ad plug-in's
# AESUtils2 ("AES/CFB/NoPadding"), used by ad_standin.py for the slot-config wire format. Written from FIPS-197.

def _xtime(a):
    return ((a << 1) ^ 0x1B) & 0xFF if a & 0x80 else a << 1


def _sbox():
    box, p, q = [0x63] * 256, 1, 1
    while True:  # walk the multiplicative group with generator 3, its inverse with 3^-1
        p = p ^ _xtime(p)
        q ^= q << 1
        q ^= q << 2
        q ^= q << 4
        q &= 0xFF
        if q & 0x80:
            q ^= 0x09
        box[p] = q ^ ((q << 1 | q >> 7) & 0xFF) ^ ((q << 2 | q >> 6) & 0xFF) ^ ((q << 3 | q >> 5) & 0xFF) \
            ^ ((q << 4 | q >> 4) & 0xFF) ^ 0x63
        if p == 1:
            return box


SBOX = _sbox()


def _expand(key):
    words, rcon = [list(key[i:i + 4]) for i in range(0, 16, 4)], 1
    for i in range(4, 44):
        t = list(words[i - 1])
        if i % 4 == 0:
            t = [SBOX[t[1]] ^ rcon, SBOX[t[2]], SBOX[t[3]], SBOX[t[0]]]
            rcon = _xtime(rcon)
        words.append([a ^ b for a, b in zip(words[i - 4], t)])
    return [sum(words[r * 4:r * 4 + 4], []) for r in range(11)]


def _encrypt_block(keys, block):
    s = [a ^ b for a, b in zip(block, keys[0])]
    for r in range(1, 11):
        s = [SBOX[b] for b in s]
        s = [s[(i + 4 * (i % 4)) % 16] for i in range(16)]  # shift rows (column-major state)
        if r < 10:
            m = []
            for c in range(4):
                a = s[4 * c:4 * c + 4]
                t = a[0] ^ a[1] ^ a[2] ^ a[3]
                m += [a[i] ^ t ^ _xtime(a[i] ^ a[(i + 1) % 4]) for i in range(4)]
            s = m
        s = [a ^ b for a, b in zip(s, keys[r])]
    return s


def cfb(key, iv, data, decrypt):
    """Encrypts (decrypt=False) or decrypts data with a 16-byte key and iv."""
    keys, feedback, out = _expand(key), list(iv), bytearray()
    for i in range(0, len(data), 16):
        chunk = data[i:i + 16]
        stream = _encrypt_block(keys, feedback)
        piece = bytes(a ^ b for a, b in zip(chunk, stream))
        out += piece
        feedback = list(chunk if decrypt else piece) + feedback[len(chunk):]
    return bytes(out)
