# The start: stubs/ApiServer.java on a free port, then the app under Robolectric against it.
mkdir -p target; rm -f target/api.port
java stubs/ApiServer.java 0 > target/api.port &
while [ ! -s target/api.port ]; do sleep 1; done
mvn -q test -Dtest=Start -Dpvc.api=http://127.0.0.1:$(cat target/api.port)
kill $!
