/*
 * Stands in for the native library "Expression" (libExpression.so) that
 * dd.solverio.common.watchface.ExpressionUtil loads and that the tree does not hold.
 * It evaluates the formulas between braces of a face: numbers, the variables named by
 * nativeExpressionInit (their values come with each call, in the same order), parentheses,
 * + - * / % ^, comparisons, && ||, !, the ?: choice and the functions
 * abs floor ceil round sqrt sin cos tan (radians). An unknown name or a syntax error gives NaN.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>

#define MAX_VARIABLES 64
#define MAX_NAME 64

static char names[MAX_VARIABLES][MAX_NAME];
static int nameCount = 0;

typedef struct {
    const char *p;
    const double *values;
    int error;
} Parser;

static double parseExpr(Parser *ps);

static void skip(Parser *ps) {
    while (isspace((unsigned char) *ps->p)) ps->p++;
}

static int accept(Parser *ps, const char *token) {
    skip(ps);
    size_t n = strlen(token);
    if (strncmp(ps->p, token, n) == 0) {
        ps->p += n;
        return 1;
    }
    return 0;
}

static double callFunction(const char *name, double v, Parser *ps) {
    if (!strcmp(name, "abs")) return fabs(v);
    if (!strcmp(name, "floor")) return floor(v);
    if (!strcmp(name, "ceil")) return ceil(v);
    if (!strcmp(name, "round")) return round(v);
    if (!strcmp(name, "sqrt")) return sqrt(v);
    if (!strcmp(name, "sin")) return sin(v);
    if (!strcmp(name, "cos")) return cos(v);
    if (!strcmp(name, "tan")) return tan(v);
    ps->error = 1;
    return NAN;
}

static double parsePrimary(Parser *ps) {
    skip(ps);
    if (accept(ps, "(")) {
        double v = parseExpr(ps);
        if (!accept(ps, ")")) ps->error = 1;
        return v;
    }
    if (isdigit((unsigned char) *ps->p) || *ps->p == '.') {
        char *end;
        double v = strtod(ps->p, &end);
        ps->p = end;
        return v;
    }
    if (isalpha((unsigned char) *ps->p) || *ps->p == '_') {
        char name[MAX_NAME];
        int n = 0;
        while ((isalnum((unsigned char) *ps->p) || *ps->p == '_') && n < MAX_NAME - 1) name[n++] = *ps->p++;
        name[n] = 0;
        if (accept(ps, "(")) {
            double v = parseExpr(ps);
            if (!accept(ps, ")")) ps->error = 1;
            return callFunction(name, v, ps);
        }
        for (int i = 0; i < nameCount; i++) {
            if (!strcmp(names[i], name)) return ps->values[i];
        }
    }
    ps->error = 1;
    return NAN;
}

static double parseUnary(Parser *ps) {
    if (accept(ps, "-")) return -parseUnary(ps);
    if (accept(ps, "+")) return parseUnary(ps);
    if (accept(ps, "!") ) return parseUnary(ps) == 0 ? 1 : 0;
    double v = parsePrimary(ps);
    if (accept(ps, "^")) return pow(v, parseUnary(ps));
    return v;
}

static double parseTerm(Parser *ps) {
    double v = parseUnary(ps);
    for (;;) {
        if (accept(ps, "*")) v *= parseUnary(ps);
        else if (accept(ps, "/")) v /= parseUnary(ps);
        else if (accept(ps, "%")) v = fmod(v, parseUnary(ps));
        else return v;
    }
}

static double parseSum(Parser *ps) {
    double v = parseTerm(ps);
    for (;;) {
        if (accept(ps, "+")) v += parseTerm(ps);
        else if (accept(ps, "-")) v -= parseTerm(ps);
        else return v;
    }
}

static double parseCompare(Parser *ps) {
    double v = parseSum(ps);
    for (;;) {
        if (accept(ps, "<=")) v = v <= parseSum(ps);
        else if (accept(ps, ">=")) v = v >= parseSum(ps);
        else if (accept(ps, "==")) v = v == parseSum(ps);
        else if (accept(ps, "!=")) v = v != parseSum(ps);
        else if (accept(ps, "<")) v = v < parseSum(ps);
        else if (accept(ps, ">")) v = v > parseSum(ps);
        else return v;
    }
}

static double parseAnd(Parser *ps) {
    double v = parseCompare(ps);
    while (accept(ps, "&&")) {
        double r = parseCompare(ps);
        v = (v != 0 && r != 0);
    }
    return v;
}

static double parseOr(Parser *ps) {
    double v = parseAnd(ps);
    while (accept(ps, "||")) {
        double r = parseAnd(ps);
        v = (v != 0 || r != 0);
    }
    return v;
}

static double parseExpr(Parser *ps) {
    double v = parseOr(ps);
    if (accept(ps, "?")) {
        double a = parseExpr(ps);
        if (!accept(ps, ":")) ps->error = 1;
        double b = parseExpr(ps);
        return v != 0 ? a : b;
    }
    return v;
}

JNIEXPORT void JNICALL Java_dd_solverio_common_watchface_ExpressionUtil_nativeExpressionInit(JNIEnv *env, jclass cls, jobjectArray variables) {
    jsize count = (*env)->GetArrayLength(env, variables);
    nameCount = 0;
    for (jsize i = 0; i < count && i < MAX_VARIABLES; i++) {
        jstring name = (jstring) (*env)->GetObjectArrayElement(env, variables, i);
        const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
        strncpy(names[nameCount], chars, MAX_NAME - 1);
        names[nameCount][MAX_NAME - 1] = 0;
        nameCount++;
        (*env)->ReleaseStringUTFChars(env, name, chars);
        (*env)->DeleteLocalRef(env, name);
    }
}

JNIEXPORT jdouble JNICALL Java_dd_solverio_common_watchface_ExpressionUtil_nativeExpressionExcute(JNIEnv *env, jclass cls, jstring expression, jdoubleArray values) {
    const char *chars = (*env)->GetStringUTFChars(env, expression, NULL);
    jdouble *numbers = (*env)->GetDoubleArrayElements(env, values, NULL);
    Parser ps = {chars, numbers, 0};
    double result = parseExpr(&ps);
    skip(&ps);
    if (ps.error || *ps.p != 0) result = NAN;
    (*env)->ReleaseDoubleArrayElements(env, values, numbers, JNI_ABORT);
    (*env)->ReleaseStringUTFChars(env, expression, chars);
    return result;
}

JNIEXPORT void JNICALL Java_dd_solverio_common_watchface_ExpressionUtil_nativeExpressionDestroy(JNIEnv *env, jobject self) {
    nameCount = 0;
}
