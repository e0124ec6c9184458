#!/usr/bin/env bash
# Android pieces of a plain-Maven build (no Gradle, no Android SDK).
#
#   android-build.sh resources BASEDIR BUILDDIR
#       Explodes the AARs that maven-dependency-plugin copied to BUILDDIR/aar/{main,test},
#       unzips their classes.jar (and libs/*.jar) into BUILDDIR/classes (main) or
#       BUILDDIR/test-classes (test-only AARs such as androidx.test:monitor), runs aapt over
#       src/main/res plus every AAR's res/, writes the resource apk BUILDDIR/resources.ap_ and
#       keeps only the R.java files (not Manifest.java) in BUILDDIR/generated-sources/r.
#   android-build.sh test-cert BUILDDIR HOSTNAME...
#       Makes BUILDDIR/test-tls/test.p12: a self-signed key pair for the HOSTNAMEs, used by the
#       replacement server in stubs/ as its key store and by the tests and the start as
#       javax.net.ssl.trustStore.
#
# Needs: bash, unzip, grep, the JDK's keytool, Debian's packages aapt and android-framework-res.
set -euo pipefail

AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

# unzip exits 11 when an -x pattern matched nothing; that is not an error here.
unzip_into() { # jar dest
    local rc=0
    unzip -qq -o "$1" -d "$2" -x 'META-INF/*' || rc=$?
    if [ "$rc" -ne 0 ] && [ "$rc" -ne 11 ]; then
        echo "android-build: unzip $1 failed ($rc)" >&2
        exit "$rc"
    fi
}

explode() { # aar-dir classes-dest exploded-dir
    local aar name dir jar
    shopt -s nullglob
    for aar in "$1"/*.aar; do
        name=$(basename "$aar" .aar)
        dir=$3/$name
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # an AAR without code may carry an empty (22-byte) classes.jar
            if [ "$(stat -c %s "$jar")" -gt 22 ]; then unzip_into "$jar" "$2"; fi
        done
    done
    shopt -u nullglob
}

resources() {
    local base=$1 out=$2
    local manifest=$base/src/main/AndroidManifest.xml res=$base/src/main/res assets=$base/src/main/assets
    local exploded=$out/aar-exploded gen=$out/generated-sources/r tmpgen=$out/aapt-gen apk=$out/resources.ap_

    command -v "$AAPT" >/dev/null || { echo "android-build: no $AAPT (apt-get install aapt android-framework-res)" >&2; exit 1; }
    [ -f "$FRAMEWORK_RES" ] || { echo "android-build: no $FRAMEWORK_RES (apt-get install android-framework-res)" >&2; exit 1; }

    rm -rf "$exploded" "$gen" "$tmpgen"
    mkdir -p "$exploded/main" "$exploded/test" "$gen" "$tmpgen" "$out/classes" "$out/test-classes"
    explode "$out/aar/main" "$out/classes" "$exploded/main"
    explode "$out/aar/test" "$out/test-classes" "$exploded/test"

    # -S order = precedence: the app first, then each AAR (first match wins, --auto-add-overlay
    # lets later directories add new resources).
    local args=(-S "$res") d pkg
    local pkgs=()
    shopt -s nullglob
    for d in "$exploded"/main/*/; do
        d=${d%/}
        if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
        pkg=$(grep -o -m1 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
        pkgs+=("$pkg")
    done
    shopt -u nullglob

    # Which library packages need an R class of their own: those whose name/R$... some AAR
    # class refers to (library R fields are not constants, so the classes keep the reference).
    local allclasses=$out/aar-exploded/all-classes.bin extra=()
    : > "$allclasses"
    for d in "$exploded"/main/*/classes.jar; do
        if [ "$(stat -c %s "$d")" -gt 22 ]; then unzip -qq -p "$d" '*.class' >> "$allclasses" 2>/dev/null || true; fi
    done
    for pkg in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
        if grep -a -F -q "${pkg//.//}/R\$" "$allclasses"; then extra+=("$pkg"); fi
    done
    rm -f "$allclasses"
    local extra_joined
    extra_joined=$(IFS=:; echo "${extra[*]}")
    echo "android-build: R classes for the app and: ${extra_joined:-none}"

    local assetargs=()
    [ -d "$assets" ] && assetargs=(-A "$assets")

    local cmd=("$AAPT" package -f -m --auto-add-overlay
        -M "$manifest" -I "$FRAMEWORK_RES" "${args[@]}" "${assetargs[@]}"
        -J "$tmpgen" -F "$apk")
    [ ${#extra[@]} -gt 0 ] && cmd+=(--extra-packages "$extra_joined")
    echo "android-build: ${cmd[*]}" > "$out/aapt-command.txt"
    "${cmd[@]}"

    # aapt also writes Manifest.java when the manifest declares <permission>s: keep R.java only.
    (cd "$tmpgen" && find . -name R.java -exec cp --parents {} "$gen" \;)
    rm -rf "$tmpgen"
}

test_cert() {
    local dir=$1/test-tls san="" host
    shift
    for host in "$@"; do san+="dns:$host,"; done
    mkdir -p "$dir"
    rm -f "$dir/test.p12"
    keytool -genkeypair -noprompt -alias test -keyalg EC -groupname secp256r1 -validity 3650 \
        -dname "CN=$1" -ext "SAN=${san}ip:127.0.0.1" \
        -storetype PKCS12 -keystore "$dir/test.p12" -storepass changeit -keypass changeit
}

case "${1:-}" in
    resources) resources "$2" "$3" ;;
    test-cert) shift; test_cert "$@" ;;
    *) echo "usage: $0 resources BASEDIR BUILDDIR | test-cert BUILDDIR HOSTNAME..." >&2; exit 2 ;;
esac
