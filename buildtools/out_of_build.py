#!/usr/bin/env python3
"""Checks the out-of-build list (out-of-build.txt) against the built classes.

Run from the project's root after `mvn compile` (it needs target/classes, target/generated-sources/r
and the compile class path, which it writes to target/cp.txt once).

  buildtools/out_of_build.py errors [FILE...]   javac the listed .java files (or the given ones)
                                                 together; print the errors left per file
  buildtools/out_of_build.py fixpoint [--apply]  drop the files with errors until the rest compiles
                                                 together; print (or, with --apply, take off the
                                                 list) the listed .java files that compile

Kotlin files are not checked here: take one off the list and run `mvn compile`.
"""
import os
import re
import subprocess
import sys
import tempfile

LIST = 'out-of-build.txt'


def class_path():
    cp_file = 'target/cp.txt'
    if not os.path.exists(cp_file):
        subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=' + cp_file,
                        '-Dmdep.includeScope=compile'], check=True)
    return open(cp_file).read().strip() + ':target/classes'


def listed():
    return [l.strip() for l in open(LIST) if l.strip() and not l.startswith('#')]


def javac(files):
    """Compiles the files together; returns {file: [error lines]}."""
    r_sources = []
    for d, _, names in os.walk('target/generated-sources/r'):
        r_sources += [os.path.join(d, n) for n in names if n.endswith('.java')]
    with tempfile.TemporaryDirectory() as out:
        args = os.path.join(out, 'sources.txt')
        with open(args, 'w') as f:
            f.write('\n'.join(list(files) + r_sources))
        proc = subprocess.run(['javac', '-proc:none', '-nowarn', '-encoding', 'UTF-8', '-Xmaxerrs', '100000',
                               '-source', '8', '-target', '8', '-cp', class_path(), '-d', os.path.join(out, 'classes'),
                               '@' + args], capture_output=True, text=True)
    errors = {}
    for m in re.finditer(r'^(\S+?\.java):(\d+): error: (.*)$', proc.stderr, re.M):
        errors.setdefault(os.path.relpath(m.group(1)), []).append(m.group(2) + ': ' + m.group(3))
    return errors


def main(argv):
    if not argv or argv[0] not in ('errors', 'fixpoint'):
        print(__doc__)
        return 2
    if argv[0] == 'errors':
        files = [f for f in (argv[1:] or listed()) if f.endswith('.java')]
        errors = javac(files)
        for f in sorted(errors, key=lambda k: (-len(errors[k]), k)):
            print('%5d  %s' % (len(errors[f]), f))
            for e in errors[f][:3]:
                print('         ' + e)
        print('%d of %d files have errors' % (len(errors), len(files)))
        return 0
    current = set(f for f in listed() if f.endswith('.java'))
    while current:
        bad = set(javac(sorted(current))) & current
        if not bad:
            break
        current -= bad
    for f in sorted(current):
        print(f)
    if '--apply' in argv and current:
        keep = [f for f in listed() if f not in current]
        with open(LIST, 'w') as out:
            out.write('\n'.join(keep) + '\n')
        print('%d files taken off %s' % (len(current), LIST), file=sys.stderr)
    return 0


if __name__ == '__main__':
    sys.exit(main(sys.argv[1:]))
