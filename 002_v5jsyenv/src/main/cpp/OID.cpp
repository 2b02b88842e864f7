// V5JsyEnvCpp: native part of com.lanvebex.v5jsystem.v5jsyenv.OID.
#include <jni.h>
#include <atomic>
#include <time.h>
#include <unistd.h>

static std::atomic<unsigned long long> s_counter(0);

// splitmix64 finalizer: spreads every input bit over the whole word.
static unsigned long long mix(unsigned long long x)
{
    x += 0x9E3779B97F4A7C15ULL;
    x = (x ^ (x >> 30)) * 0xBF58476D1CE4E5B9ULL;
    x = (x ^ (x >> 27)) * 0x94D049BB133111EBULL;
    return x ^ (x >> 31);
}

// Fills the whole array with a new object id made from the time, the process id and a counter.
extern "C" JNIEXPORT void JNICALL
Java_com_lanvebex_v5jsystem_v5jsyenv_OID_getOID(JNIEnv *env, jclass, jbyteArray oid)
{
    if (oid == NULL)
        return;
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    unsigned long long now = (unsigned long long) ts.tv_sec * 1000000000ULL + ts.tv_nsec;
    unsigned long long seed = mix(now) ^ mix((unsigned long long) getpid() << 32 ^ s_counter++);

    jsize len = env->GetArrayLength(oid);
    for (jsize off = 0; off < len; off += 8) {
        unsigned long long word = mix(seed + off);
        jbyte bytes[8];
        for (int i = 0; i < 8; i++)
            bytes[i] = (jbyte) (word >> (8 * i));
        env->SetByteArrayRegion(oid, off, len - off < 8 ? len - off : 8, bytes);
    }
}
