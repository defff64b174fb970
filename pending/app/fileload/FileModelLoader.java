package app.fileload;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;

/**
 * @类描述：将文件原样包装返回的实现类
 */
public class FileModelLoader implements ResourceDecoder<File, File> {
	/**
	 * Every file is accepted and passed on unchanged; width, height and options are ignored.
	 */
	@Override
	public Resource<File> decode(File model, int width, int height,
			Options options) {
		return new FileFetcher(model);
	}

	@Override
	public boolean handles(File model, Options options) {
		return true;
	}
}
