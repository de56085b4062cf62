/*
 * Builds one JavaScript bundle per clientData key and streams it to the browser. On a cache miss
 * it creates a temp directory and writes input.js there, with a goog.require for each script the
 * InclusionsHolder lists. It downloads plain scripts and wraps each one as a Closure module, then
 * copies in the Closure libraries, compiler.jar and calcdeps.py. PythonScriptRunner runs
 * calcdeps.py over that directory. The compiled output is kept in memory in a plain cache and, for
 * gzip-capable clients, in a gzipped cache; objectWasInvalidated empties both.
 */
package ru.cyneza.geo.web.closure.impl;

import com.googlecode.lightstack.log.LoggerFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.tapestry5.internal.InternalConstants;
import org.apache.tapestry5.internal.services.VirtualAssetStreamer;
import org.apache.tapestry5.ioc.Resource;
import org.apache.tapestry5.ioc.internal.util.CollectionFactory;
import org.apache.tapestry5.services.AssetSource;
import org.apache.tapestry5.services.InvalidationListener;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.Response;
import org.apache.tapestry5.services.ResponseCompressionAnalyzer;
import org.slf4j.Logger;

import ru.cyneza.geo.web.closure.ClosureLibrary;
import ru.cyneza.geo.web.closure.ClosureLibrarySource;
import ru.cyneza.geo.web.closure.InclusionType;
import ru.cyneza.geo.web.closure.InclusionsHolder;
import ru.cyneza.utils.IO;

public class ClosureVirtualAssetStreamer implements VirtualAssetStreamer, InvalidationListener {

	private final static Logger logger = LoggerFactory.make();

	protected static final String INPUT_FILE = "input.js";

	private final ResponseCompressionAnalyzer compressionAnalyzer;
	private final Request request;
	private final Response response;
	private final ClosureLibrarySource closureLibrarySource;
	private final InclusionsHolder inclusionsHolder;

	/**
	 * Uncompressed bundles by clientData key. They are filled under the lock in getVirtualStream,
	 * so each key is compiled once.
	 */
	private final ConcurrentMap<String, ByteArrayOutputStream> cache = CollectionFactory.newConcurrentMap();
	/**
	 * Gzipped copies of the same bundles, filled without a lock.
	 */
	private final Map<String, ByteArrayOutputStream> compressedCache = CollectionFactory.newConcurrentMap();

	private final AssetSource assetSource;
	/**
	 * compilerPath and scriptPath are asset paths resolved through assetSource; pythonPath is put
	 * into python.home before each compile.
	 */
	private final String compilerPath;
	private final String pythonPath;
	private final String scriptPath;

	/**
	 * Конструктор сервиса для компилирования и запакованной загрузки на фронтэнд скриптов.
	 * 
	 * @param compressionAnalyzer
	 * @param request
	 * @param response
	 * @param closureLibrarySource
	 * @param inclusionsHolder
	 * @param assetSource
	 * @param compilerPath
	 * @param pythonPath
	 * @param scriptPath
	 */
	public ClosureVirtualAssetStreamer(ResponseCompressionAnalyzer compressionAnalyzer, Request request,
			Response response, ClosureLibrarySource closureLibrarySource, InclusionsHolder inclusionsHolder,
			AssetSource assetSource, String compilerPath, String pythonPath, String scriptPath) {

		this.compressionAnalyzer = compressionAnalyzer;
		this.request = request;
		this.response = response;
		this.closureLibrarySource = closureLibrarySource;
		this.inclusionsHolder = inclusionsHolder;
		this.assetSource = assetSource;
		this.compilerPath = compilerPath;
		this.pythonPath = pythonPath;
		this.scriptPath = scriptPath;

		// Replaces the JVM-wide default HTTPS socket factory, so the change reaches every
		// HttpsURLConnection in the process, not just the script downloads.
		setTrustAllCerts();
	}

	@Override
	public void streamVirtualAsset(String clientData) throws IOException {
		boolean compress = compressionAnalyzer.isGZipSupported();

		ByteArrayOutputStream stream = getVirtualStream(clientData, compress);

		// Last-Modified is the time of this response, not of the build, and Expires is ten years
		// later.
		long lastModified = System.currentTimeMillis();

		response.setDateHeader("Last-Modified", lastModified);
		response.setDateHeader("Expires", lastModified + InternalConstants.TEN_YEARS);
		// This is the length of the bytes actually sent: the gzipped size when compress is true.
		response.setContentLength(stream.size());

		if (compress) {
			response.setHeader("Content-Encoding", "gzip");
		}

		// Turns off Tapestry's own response compression for this response, since the body is
		// already gzipped when the client supports gzip.
		request.setAttribute("tapestry.supress-compression", true);

		OutputStream output = response.getOutputStream("text/javascript");

		// writeTo copies out of the cached buffer and leaves it intact for the next request.
		stream.writeTo(output);

		output.close();
	}

	private ByteArrayOutputStream getVirtualStream(String clientData, boolean compress) throws IOException {
		return compress ? getCompressedVirtualStream(clientData) : getVirtualStream(clientData);
	}

	private ByteArrayOutputStream getCompressedVirtualStream(String clientData) throws IOException {
		// Without a lock, two threads that miss together may each compress the bundle, and the
		// later put replaces the earlier. The uncompressed bundle still comes from the locked
		// cache.
		ByteArrayOutputStream result = compressedCache.get(clientData);

		if (result == null) {
			ByteArrayOutputStream virtualStream = getVirtualStream(clientData);
			result = compressStream(virtualStream);

			compressedCache.put(clientData, result);
		}

		return result;
	}

	private ByteArrayOutputStream compressStream(ByteArrayOutputStream stream) throws IOException {
		ByteArrayOutputStream result = new ByteArrayOutputStream();

		GZIPOutputStream gzip = new GZIPOutputStream(result);
		stream.writeTo(gzip);
		gzip.close();

		return result;
	}

	private ByteArrayOutputStream getVirtualStream(String clientData) throws IOException {
		// Double-checked lookup: the fast path reads without a lock, and the second read inside
		// the lock keeps two threads from compiling the same key. The lock is the whole streamer,
		// so builds for different keys also run one at a time.
		ByteArrayOutputStream result = cache.get(clientData);

		if (result == null) {
			synchronized (this) {
				result = cache.get(clientData);

				if (result == null) {
					result = constructVirtualAssetStream(clientData);

					cache.put(clientData, result);
				}
			}
		}

		return result;
	}

	/**
	 * Сборка скрипта для клиента.
	 * 
	 * @param clientData
	 * @return
	 * @throws IOException
	 */
	private ByteArrayOutputStream constructVirtualAssetStream(String clientData) throws IOException {
		File tempDir = IO.createTempDir("closure-tapestry-module", ".js");

		// Логируем полный путь копирования
		logger.info("Copy assets to tempDir: {}", tempDir);

		List<Inclusions> inclusions = inclusionsHolder.get(clientData);
		StringBuilder requireFile = new StringBuilder();

		// Counts regular scripts across all inclusions, so ids stay unique within one bundle. Two
		// plain scripts in the first inclusion and one in the second become regular_1, regular_2
		// and regular_3.
		int regularScriptCounter = 0;

		for (Inclusions inclusion : inclusions) {
			// Closure scripts are namespaces required by name; regular scripts are fetched by URL;
			// an inclusion of any other type adds nothing.
			if (inclusion.getType() == InclusionType.CLOSURE_JS) {
				for (String script : inclusion.getScripts()) {
					requireFile.append(String.format("goog.require('%s');\n", script));
				}
			} else if (inclusion.getType() == InclusionType.REGULAR_JS) {
				String[] regularScripts = inclusion.getScripts();
				for (String script : regularScripts) {
					script = inclusion.absolute(script);

					String providedId = String.format("regular_%d", ++regularScriptCounter);
					requireFile.append(String.format("goog.require('%s');\n", providedId));

					try {
						copyRegularScript(script, tempDir, providedId);
					} catch (IOException e) {
						logger.error("Copy regular script " + script + " Exception", e);
						// A failed download aborts the whole build, so nothing is cached for this
						// key and the next request tries again.
						throw e;
					}
				}
			}
		}

		FileUtils.writeStringToFile(new File(tempDir, INPUT_FILE), requireFile.toString());

		// Копируем closure-библиотеки во временную папку
		copyClosureLibrarys(tempDir);

		Reader compiled = compile(tempDir);

		ByteArrayOutputStream result = new ByteArrayOutputStream();

		// Placed before the compiled code; the flag tells Closure's base.js not to load its deps
		// file.
		result.write("CLOSURE_NO_DEPS = true;".getBytes());
		IOUtils.copy(compiled, result);

		compiled.close();

		FileUtils.deleteQuietly(tempDir);

		return result;
	}

	private Reader compile(File tempDir) throws IOException {
		// The compiler and calcdeps.py are copied from assets into the temp dir so the external
		// process can reach them as plain files.
		String pathToCompiler = copyAndGetPath(tempDir, compilerPath, "compiler.jar");
		String pathToCaldeps = copyAndGetPath(tempDir, scriptPath, "calcdeps.py");

		String dir = tempDir.getAbsolutePath();
		String outputFile = dir + "/out.js";

		// PythonScriptRunner reads the interpreter from this system property. The property is
		// JVM-wide, so it is set again before each run.
		System.setProperty("python.home", pythonPath);

		try {
			List<String> compileArgs = getCompileArgs(dir, pathToCompiler, outputFile);
			PythonScriptRunner p = new PythonScriptRunner(pathToCaldeps, compileArgs);
			// run blocks until the script exits and throws on a non-zero exit code, so out.js is
			// opened only after a successful run.
			p.run();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}

		try {
			// The caller reads and closes this reader before the temp directory is deleted.
			return new BufferedReader(new FileReader(outputFile));
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Формирование параметров вызова скрипта сборщика скриптов
	 * 
	 * @param dir
	 * @param pathToCompiler
	 * @param outputFile
	 * @return
	 * @throws java.io.IOException
	 */
	protected List<String> getCompileArgs(String dir, String pathToCompiler, String outputFile) throws IOException {
		// Protected, so a subclass can change the calcdeps arguments. For dir /tmp/x they are -i
		// /tmp/x/input.js --path=/tmp/x --output_mode=compiled --compiler_jar=...
		// --output_file=/tmp/x/out.js. --path makes calcdeps look in the temp dir, where the
		// libraries and regular scripts were copied, for the namespaces that input.js requires.
		List<String> args = new ArrayList<>();
		
		args.add("-i");
		args.add(dir + "/" + INPUT_FILE);
		args.add("--path=" + dir);
		args.add("--output_mode=compiled");
		args.add("--compiler_jar=" + pathToCompiler);
		args.add("--output_file=" + outputFile);

		return args;
	}

	private String copyAndGetPath(File tempDir, String path, String name) throws IOException {
		// Copies the asset at path into tempDir under the given name and returns the absolute path
		// of the copy.
		Resource resource = assetSource.resourceForPath(path);

		InputStream input = resource.openStream();
		File dst = new File(tempDir, name);
		OutputStream output = new FileOutputStream(dst);

		IOUtils.copy(input, output);

		output.close();

		return dst.getAbsolutePath();
	}

	private void copyClosureLibrarys(File tempDir) throws IOException {
		for (final ClosureLibrary lib : closureLibrarySource.getLibsPrefixs()) {
			Resource resource = assetSource.resourceForPath(lib.getAssetPath());
			URL url = resource.toURL();
			// Each library lands in a subdirectory named by its prefix.
			File dst = new File(tempDir, lib.getLibPrefix());

			IO.copyDirectoryFromURLToFile(url, dst);
		}
	}

	private void copyRegularScript(String urlString, File tempDir, String providedId) throws IOException {
		URL url = new URL(urlString);
		// The file is named after the generated id and the last segment of the URL path, so the
		// path /a/b.js is stored as regular_N_b.js.
		File dest = new File(tempDir, providedId + "_" + new File(url.getPath()).getName());
		OutputStream outputStream = new FileOutputStream(dest);
		HttpURLConnection urlConnection = fetchURL(url);
		InputStream inputStream = urlConnection.getInputStream();

		try {
			// The goog.provide line ties the downloaded file to the id required in input.js, which
			// lets calcdeps find and order it.
			outputStream.write(String.format("goog.provide('%s');\n", providedId).getBytes());
			IOUtils.copy(inputStream, outputStream);
		} finally {
			outputStream.close();
			inputStream.close();
		}
	}

	private HttpURLConnection fetchURL(URL url) throws IOException {
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		// Redirects are followed by hand below, which also lets a redirect switch between http and
		// https; HttpURLConnection's automatic following does not cross protocols.
		urlConnection.setInstanceFollowRedirects(false);
		urlConnection.setUseCaches(false);

		int responseCode = urlConnection.getResponseCode();

		logger.debug("Url: " + url.toString() + " Response code: " + responseCode);

		// Only 301, 302 and 303 are followed. Any other code, errors included, returns the
		// connection as it is, and getInputStream then throws for error codes.
		if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM
				|| responseCode == HttpURLConnection.HTTP_SEE_OTHER) {

			String newLocation = urlConnection.getHeaderField("Location");
			logger.warn(url.toString() + " moved to " + newLocation);

			return fetchURL(new URL(newLocation));
		}

		return urlConnection;
	}

	private void setTrustAllCerts() {
		try {
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, null, null);

			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			// Не удалось назначить certs, остаются настройки по умолчанию
		}
	}

	public void objectWasInvalidated() {
		// After both caches are cleared, the next request for any key rebuilds and recompiles its
		// bundle.
		cache.clear();
		compressedCache.clear();
	}
}
