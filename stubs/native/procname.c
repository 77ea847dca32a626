/*
 * Device stand-in: on a phone the app's process is named after its package, and
 * MSApplication.onCreate reads that name from /proc/self/cmdline before it sets up
 * Koin, MMKV and the rest. Loaded into the test JVM with LD_PRELOAD, this library
 * gives that JVM the same name: before main it moves the arguments to copies and
 * writes the package name, followed by NUL bytes, over the original argument area,
 * which is what /proc/self/cmdline shows.
 */
#include <stdlib.h>
#include <string.h>

static const char PACKAGE_NAME[] = "com.cytaria.accounting.immediately";

__attribute__((constructor))
static void name_process(int argc, char **argv, char **envp) {
    (void) envp;
    if (argc <= 0 || argv == NULL || argv[0] == NULL) {
        return;
    }
    char *start = argv[0];
    char *end = argv[argc - 1] + strlen(argv[argc - 1]);
    size_t area = (size_t) (end - start);
    if (area < sizeof(PACKAGE_NAME)) {
        return;
    }
    for (int i = 0; i < argc; i++) {
        char *copy = strdup(argv[i]);
        if (copy == NULL) {
            return;
        }
        argv[i] = copy;
    }
    memset(start, 0, area);
    memcpy(start, PACKAGE_NAME, sizeof(PACKAGE_NAME) - 1);
}
