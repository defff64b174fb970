package app.fileload;

import n8.h_2;
import n8.j_2;

import p8.v_2;

import java.io.File;

/**
 * @类描述：将文件原样包装返回的实现类
 */
public class FileModelLoader implements j_2<File, File> {
	/**
	 * Every file is accepted and passed on unchanged; width, height and options are ignored.
	 */
	@Override
	public v_2<File> a(File model, int width, int height,
			h_2 options) {
		return new FileFetcher(model);
	}

	@Override
	public boolean b(File model, h_2 options) {
		return true;
	}
}
