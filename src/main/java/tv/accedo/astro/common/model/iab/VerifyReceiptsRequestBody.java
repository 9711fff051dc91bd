package tv.accedo.astro.common.model.iab;

public class VerifyReceiptsRequestBody {
}
