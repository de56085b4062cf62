package ru.cyneza.geo.services.filestorage;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public interface FileStorageService {
	/**
	 * Any failure to store the file, including a server reply other than ok, is thrown as an
	 * exception.
	 */
	public void save(String application, String context, String fileName, byte[] file) throws IOException, InterruptedException, ExecutionException, Exception;
	public byte[] read(String application, String context, String fileName) throws IOException, InterruptedException, ExecutionException;
	/**
	 * Reads from a complete URL rather than from application, context and file name.
	 */
	public byte[] read(String url) throws IOException, InterruptedException, ExecutionException;

	/**
	 * Проверить есть ли файл в хранилище
	 *
	 * @param application Приложение
	 * @param context Контекст обьекта
	 * @param fileName Имя файла
	 * @return true Файл существует false файл не существует
	 */
	public boolean isExist(String application, String context, String fileName) throws IOException, InterruptedException, ExecutionException;
	/**
	 * Checks a complete URL instead of the three-part address.
	 */
	public boolean isExist(String url) throws IOException, InterruptedException, ExecutionException;

}
