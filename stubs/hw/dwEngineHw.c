/*
 * Stand-in for the native handwriting engine (libdwEngineHw / libdwEngineHwfanti) that
 * com.symerex.hw.WWHandWrite loads. The real engine is not available on these machines.
 * This small recogniser classifies each stroke (horizontal, vertical, left- or right-falling)
 * and matches the stroke sequence, and whether strokes cross or touch, against a table of
 * simple characters. hwInit accepts the placeholder asset hwdata.bin (it starts with "HWSTUB").
 *
 * Point data: x,y short pairs; (-1,0) ends a stroke, (-1,-1) ends the data. The keyboard sends the
 * strokes of one character as one trace, so a long jump between two points also ends a stroke.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAX_STROKES 16

typedef struct { int x0, y0, x1, y1, minx, miny, maxx, maxy; char kind; } Stroke;

static int initialised = 0;

JNIEXPORT jint JNICALL Java_com_symerex_hw_WWHandWrite_hwInit(JNIEnv *env, jclass cls, jbyteArray data, jint reserve)
{
    jsize len = data ? (*env)->GetArrayLength(env, data) : 0;
    char magic[6];
    if (len < 6) return -1;
    (*env)->GetByteArrayRegion(env, data, 0, 6, (jbyte *) magic);
    initialised = memcmp(magic, "HWSTUB", 6) == 0;
    return initialised ? 0 : -1;
}

/* H horizontal, S vertical, P falling to the left, N falling to the right. */
static char classify(const Stroke *s)
{
    int dx = s->x1 - s->x0, dy = s->y1 - s->y0;
    if (abs(dx) >= 2 * abs(dy)) return 'H';
    if (abs(dy) >= 2 * abs(dx)) return 'S';
    return dx < 0 ? 'P' : 'N';
}

/* A vertical stroke crosses a horizontal one inside both, away from their ends. */
static int crosses(const Stroke *h, const Stroke *v)
{
    int mx = (h->maxx - h->minx) / 6, my = (v->maxy - v->miny) / 6;
    int vx = (v->minx + v->maxx) / 2, hy = (h->miny + h->maxy) / 2;
    return vx > h->minx + mx && vx < h->maxx - mx && hy > v->miny + my && hy < v->maxy - my;
}

static int near(int ax, int ay, int bx, int by, int d)
{
    return abs(ax - bx) <= d && abs(ay - by) <= d;
}

typedef struct { const char *kinds; int crossing; const jchar cands[4]; } Entry;

/* crossing: 1 = some vertical crosses some horizontal (for 丿㇏: they meet at the top), 0 = not, -1 = either. */
static const Entry table[] = {
    { "H",    -1, { 0x4E00, 0x4E59 } },          /* 一 乙 */
    { "S",    -1, { 0x4E28 } },                  /* 丨 */
    { "P",    -1, { 0x4E3F } },                  /* 丿 */
    { "N",    -1, { 0x4E36 } },                  /* 丶 */
    { "HS",    1, { 0x5341, 0x4E03 } },          /* 十 七 */
    { "SH",    1, { 0x5341, 0x4E03 } },
    { "HS",    0, { 0x4E01 } },                  /* 丁 */
    { "SH",    0, { 0x4E0A } },                  /* 上 (partial) */
    { "HH",   -1, { 0x4E8C } },                  /* 二 */
    { "HHH",  -1, { 0x4E09 } },                  /* 三 */
    { "PN",    1, { 0x4EBA, 0x5165, 0x516B } },  /* 人 入 八 */
    { "PN",    0, { 0x516B, 0x4EBA } },          /* 八 人 */
    { "HPN",  -1, { 0x5927 } },                  /* 大 */
    { "HSH",   1, { 0x571F, 0x58EB } },          /* 土 士 */
    { "HSH",   0, { 0x5DE5 } },                  /* 工 */
    { "HHS",   1, { 0x5E72 } },                  /* 干 */
    { "HHSH",  1, { 0x738B } },                  /* 王 */
};

static int recognise(JNIEnv *env, jshortArray hwdata, jcharArray candi, int max)
{
    jsize n = hwdata ? (*env)->GetArrayLength(env, hwdata) : 0;
    jsize room = candi ? (*env)->GetArrayLength(env, candi) : 0;
    jshort *p;
    Stroke strokes[MAX_STROKES];
    char kinds[MAX_STROKES + 1];
    int count = 0, open = 0, crossing = 0, i, j, found = 0;
    int minx = 32767, miny = 32767, maxx = -32768, maxy = -32768, lift;
    jchar out[16];

    if (!initialised || n < 2 || room < 1) return 0;
    p = (*env)->GetShortArrayElements(env, hwdata, NULL);
    /* The caller may send the strokes as one trace (no (-1,0) between them): a jump of more than a
       quarter of the writing's size between two points is taken as the pen lifted. */
    for (i = 0; i + 1 < n && !(p[i] == -1 && p[i + 1] == -1); i += 2) {
        if (p[i] == -1) continue;
        if (p[i] < minx) minx = p[i];
        if (p[i] > maxx) maxx = p[i];
        if (p[i + 1] < miny) miny = p[i + 1];
        if (p[i + 1] > maxy) maxy = p[i + 1];
    }
    lift = (maxx - minx > maxy - miny ? maxx - minx : maxy - miny) / 4 + 2;
    for (i = 0; i + 1 < n; i += 2) {
        int x = p[i], y = p[i + 1];
        if (x != -1 && open && !near(x, y, strokes[count].x1, strokes[count].y1, lift)) {
            count++; open = 0;
            if (count == MAX_STROKES) break;
        }
        if (x == -1) {
            if (open) { count++; open = 0; }
            if (y == -1 || count == MAX_STROKES) break;
            continue;
        }
        if (!open) {
            Stroke *s = &strokes[count];
            s->x0 = s->x1 = s->minx = s->maxx = x;
            s->y0 = s->y1 = s->miny = s->maxy = y;
            open = 1;
        } else {
            Stroke *s = &strokes[count];
            s->x1 = x; s->y1 = y;
            if (x < s->minx) s->minx = x;
            if (x > s->maxx) s->maxx = x;
            if (y < s->miny) s->miny = y;
            if (y > s->maxy) s->maxy = y;
        }
    }
    if (open && count < MAX_STROKES) count++;
    (*env)->ReleaseShortArrayElements(env, hwdata, p, JNI_ABORT);

    for (i = 0; i < count; i++) kinds[i] = strokes[i].kind = classify(&strokes[i]);
    kinds[count] = 0;
    for (i = 0; i < count; i++)
        for (j = 0; j < count; j++)
            if (strokes[i].kind == 'H' && strokes[j].kind == 'S' && crosses(&strokes[i], &strokes[j]))
                crossing = 1;
    /* 人 has its two strokes meeting at the top; 八 has them apart. */
    if (count == 2 && kinds[0] == 'P' && kinds[1] == 'N') {
        int size = strokes[0].maxy - strokes[0].miny;
        crossing = near(strokes[0].x0, strokes[0].y0, strokes[1].x0, strokes[1].y0, size / 4 + 1);
    }

    for (i = 0; i < (int) (sizeof table / sizeof table[0]) && found < max && found < 16; i++) {
        const Entry *e = &table[i];
        if (strcmp(e->kinds, kinds) != 0 || (e->crossing != -1 && e->crossing != crossing)) continue;
        for (j = 0; j < 4 && e->cands[j] && found < max && found < 16; j++) out[found++] = e->cands[j];
    }
    if (found >= room) found = room - 1;
    if (found > 0) (*env)->SetCharArrayRegion(env, candi, 0, found, out);
    {
        jchar zero = 0;
        (*env)->SetCharArrayRegion(env, candi, found, 1, &zero);
    }
    return found;
}

JNIEXPORT jint JNICALL Java_com_symerex_hw_WWHandWrite_hwRecognize(JNIEnv *env, jclass cls, jshortArray hwdata, jcharArray candi, jint datanum, jint onecandi)
{
    return recognise(env, hwdata, candi, datanum > 0 ? datanum : 10);
}

JNIEXPORT jint JNICALL Java_com_symerex_hw_WWHandWrite_hwRecognizeMulti(JNIEnv *env, jclass cls, jshortArray hwdata, jcharArray candi)
{
    return recognise(env, hwdata, candi, 10);
}
